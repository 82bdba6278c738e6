package cn.talnono.wxapi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.util.HexDigest;

/** The MD5 digest WeChat Pay signs requests and nonces with, as lower-case hex. */
public final class WxSignUtil {

    private WxSignUtil() {
    }

    public static String digest(byte[] data) {
        try {
            return HexDigest.toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
