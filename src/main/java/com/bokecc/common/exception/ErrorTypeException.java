/*
 * Checked SDK exception that sorts a failure into a numeric category, such as network, server,
 * client, timeout, parse or other, with an optional message.
 */
package com.bokecc.common.exception;

public class ErrorTypeException extends SdkException{

    private static final long serialVersionUID = 1L;
    
    public static final int TYPE_NETWORK = 1;
    public static final int TYPE_SERVER = 2;
    public static final int TYPE_CLIENT = 3;
    public static final int TYPE_TIMEOUT = 4;
    public static final int TYPE_OTHER = 5;
    public static final int TYPE_PARSE = 6;
    /**
     * Nothing checks the value against the TYPE_ constants, so any int passed in is kept.
     */
    private int errorCode;
    
    /**
     * Without a message getMessage returns null, leaving the stored value as the only detail.
     */
    public ErrorTypeException(int errorCode){
        this.errorCode = errorCode;
    }
    public ErrorTypeException(String message, int errorCode){
        super(message);
        this.errorCode = errorCode;
    }
    public int getErrorCode() {
        return errorCode;
    }
}
