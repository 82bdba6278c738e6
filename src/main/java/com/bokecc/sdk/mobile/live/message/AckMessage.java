/*
 * Message2 subtype with ACK_TYPE constant 2; its constructors hand code and data to Message2
 * unchanged.
 */
package com.bokecc.sdk.mobile.live.message;

public class AckMessage extends Message2 {
    public static final int ACK_TYPE = 2;

    public AckMessage() {

    }

    public AckMessage(int code) {
        super(code);
    }

    public AckMessage(int code, String data) {
        super(code, data);
    }

}
