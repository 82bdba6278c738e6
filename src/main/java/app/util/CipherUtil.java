/*
 * Converts strings to and from DES-CBC ciphertext carried as hex. encrypt takes UTF-8 text and
 * returns upper-case hex; decrypt parses hex back to bytes and decrypts them. Both use the key's
 * UTF-8 bytes as the DES key and as the CBC IV, so the same key string must be used on both sides.
 */
package app.util;

import android.annotation.SuppressLint;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

@SuppressLint("DefaultLocale")
public class CipherUtil {

    public static byte[] hexToBytes(String str) {
        // Two characters make one byte, and with an odd length the last character is ignored, e.g.
        // "0A1F" gives {10, 31}; parseInt with radix 16 accepts upper and lower case.
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * i + 2)
                    , 16);
        return bytes;
    }

    public static String decrypt(String message, String key) throws Exception {
        byte[] bytesrc = hexToBytes(message);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // DESKeySpec reads the first 8 bytes of the key and throws if there are fewer. The IV
        // below takes all of the key's bytes, and CBC with DES needs an 8-byte IV, so the key must
        // be exactly 8 UTF-8 bytes.
        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
        IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
        cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
        byte[] retByte = cipher.doFinal(bytesrc);
        // Decodes with the platform default charset, while encrypt encodes the plaintext with
        // UTF-8.
        return new String(retByte);
    }

    @SuppressLint("DefaultLocale")
    public static String encrypt(String message, String key) {
        try{
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);

            byte[] result = cipher.doFinal(message.getBytes("UTF-8"));
            // bytesToHex yields lower case, which is upper-cased here; hexToBytes in decrypt
            // accepts either case.
            return bytesToHex(result).toUpperCase();
        } catch(Exception e){
            e.printStackTrace();
        }
        // Reached only after an exception, so callers get an empty string instead of an error.
        return "";
    }

    public static String bytesToHex(byte[] bytes){
        StringBuffer sb = new StringBuffer();
        // Masking with 0xff turns a negative byte into 0 to 255, so -1 becomes 255 and prints as
        // "ff". A byte of 5 prints as "5" and is padded to "05", so every byte yields exactly two
        // characters.
        for(int i = 0 ;i < bytes.length;i++){
            int value = bytes[i] & 0xff;//还原为原数值
            String hex = Integer.toHexString(value);//转化为16进制
            if(hex.length()<2)//可能为个位数
                hex = "0"+hex;
            sb.append(hex);//添加
        }
        return sb.toString();
    }
}
