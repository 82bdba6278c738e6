/*
 * Checked SDK exception that carries an integer error code given at construction and read back
 * through getErrorCode.
 */
package com.bokecc.common.exception;

public class ErrorCodeException extends SdkException {

    private static final long serialVersionUID = 1L;
    
    public static final int CODE_SIGNATURE = 1;
    public static final int CODE_EXPIRED = 2;
    public static final int CODE_PARAM = 3;
    private int errorCode;
    
    /**
     * No message is passed up, so getMessage returns null and the code alone identifies the
     * failure.
     */
    public ErrorCodeException(int errorCode){
        this.errorCode = errorCode;
    }
    
    public int getErrorCode() {
        return errorCode;
    }

}
