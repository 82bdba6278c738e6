/*
 * Hashes a string's bytes, in the platform default charset, with MD5 and returns a 32-character
 * lowercase hex digest, or null if MD5 is unavailable.
 */
package app.html;

import java.security.MessageDigest;

public class Md5Util {

    public static String md5(String str) {
        byte[] b = str.getBytes();
        char hexDigits[] = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(b);
            b = md.digest();
            char[] chars = new char[32];
            int k = 0 ;
            for (int i=0; i<16; i++) {
                byte bb = b[i];
                // The byte is sign-extended, so masking keeps only the high nibble: byte -89
                // (0xA7) gives 'a' then '7'.
                chars[k++] = hexDigits[bb >>> 4 & 15];
                chars[k++] = hexDigits[bb & 15];
            }
            return new String(chars);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
