/*
 * Message2 subtype with CHAT_TYPE constant 1; its constructors hand code and data to Message2
 * unchanged.
 */
package com.bokecc.sdk.mobile.live.message;

public class ChatMessage2 extends Message2 {
    public static final int CHAT_TYPE = 1;

    public ChatMessage2() {

    }

    public ChatMessage2(int code) {
        super(code);
    }

    public ChatMessage2(int code, String data) {
        super(code, data);
    }
}
