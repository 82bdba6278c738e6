/*
 * Encrypts strings to Base64 text and decrypts them back with AES in ECB mode and PKCS5 padding,
 * using a key derived once from a built-in passphrase. getInstance returns one shared object,
 * created on its first call. encrypt and decrypt both read that object's key field, and both print
 * the stack trace and return null instead of throwing on any failure.
 */
package app.util;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public static AesCipher instance;
    public String key;
    public AesCipher(Context context) {
        String keyStr = "YOUR_AES_KEY_PASSPHRASE";
        String keySha = sha256(keyStr);
        // The SHA-256 hex string has 64 characters. Keeping the first 16 and taking their bytes in
        // encrypt and decrypt gives a 16-byte key, which is AES-128.
        key = keySha.substring(0,16);
    }
    public static AesCipher getInstance(Context context) {
        if (instance == null) {
            synchronized(AesCipher.class) {
                // The second null check under the class lock stops two threads that both passed
                // the first check from each building an instance.
                if (instance == null) {
                    instance = new AesCipher(context);
                }
            }
        }
        return instance;
    }
    public final String sha256(String s) {
        String hexString = null;
        if (s == null || s.length() <= 0)
            return hexString;
        try {
            MessageDigest lDigest = MessageDigest.getInstance("SHA-256");
            lDigest.update(s.getBytes());
            byte[] b = lDigest.digest();
            
            StringBuffer buf = new StringBuffer();
            for (int offset = 0; offset < b.length; offset++) {
                // Masking with 0xFF turns a negative byte into the range 0 to 255, and the zero
                // padding keeps two digits per byte. For example, byte -1 gives "ff", and byte 10
                // gives "a", which is padded to "0a".
                int i = (b[offset] & 0xFF);
                String tmp = Integer.toHexString(i);
                if (tmp.length() == 1) {
                    buf.append('0');
                }
                buf.append(tmp);
            }
            hexString = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hexString;
    }
    public String decrypt(String input) {
        try {
            byte[] data = Base64.decode(input, Base64.NO_WRAP);
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKey k = new SecretKeySpec(key.getBytes(), "AES");
            c.init(Cipher.DECRYPT_MODE, k);
            byte[] outByte = c.doFinal(data);
            // Decoding uses the platform default charset, which matches the getBytes call in
            // encrypt.
            String out = new String(outByte);
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    public String encrypt(String input) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKey k = new SecretKeySpec(key.getBytes(), "AES");
            c.init(Cipher.ENCRYPT_MODE, k);
            // A null input throws inside the try block, so this also returns null.
            byte[] outByte = c.doFinal(input.getBytes());
            String out = Base64.encodeToString(outByte, Base64.NO_WRAP);
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
