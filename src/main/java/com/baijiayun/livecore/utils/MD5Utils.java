/*
 * Turns text, or the joined toString values of several objects, into the lowercase hex MD5 digest
 * of its UTF-8 bytes.
 */
package com.baijiayun.livecore.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    
    public static String getMD5(String str) {
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
            m.reset();
            m.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        CommonUtils.checkNotNull(m);
        byte[] s = m.digest();
        StringBuilder result = new StringBuilder();
        for (byte aS : s) {
            int value = aS & 0xff;
            // Masking gives 0 to 255, and a value below 16 has a single hex digit, so it gets a
            // leading zero: byte 0x0a becomes "0a". Each of the 16 digest bytes therefore adds two
            // characters, for 32 in all.
            if (Integer.toHexString(value).length() == 1) {
                result.append("0").append(Integer.toHexString(value));
            } else {
                result.append(Integer.toHexString(value));
            }
        }
        return result.toString();
    }

    /**
     * Joins the arguments with no separator, so ("a", 1) and ("a1") hash the same. A null argument
     * throws NullPointerException.
     */
    public static String getMD5Str(Object... obj) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Object o : obj) {
            stringBuilder.append(o.toString());
        }
        return getMD5(stringBuilder.toString());
    }
    
}
