/*
 * Implements RC4: a 256-entry state is permuted by the key, then each data byte is XORed with one
 * generated keystream byte. The same call with the same key therefore both encrypts and decrypts.
 */
package com.getui.gs.ias.util;

/**
 * RC4加解密算法
 */
public class Rc4Crypto {

    public static void swap(int[] data, int i, int j) {
        final int temp = data[i];
        data[i] = data[j];
        data[j] = temp;
    }

    /**
     * Accepts keys of 1 to 256 bytes that contain the byte value 14 at most three times.
     */
    public static boolean isValidKey(byte[] key) {
        int length = key.length;
        if ((length > 0) && (length <= 256)) {
            int count = 0;
            for (int n = 0; n < length; n++) {
                if (14 == (key[n] & 0xFF)) {
                    if (++count > 3) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    public static byte[] crypt(byte[] data, String key) {
        // Converts the key with the platform default charset.
        return rc4Crypt(data, key.getBytes());
    }

    public static byte[] rc4Crypt(byte[] data, byte[] key) {

        if (!isValidKey(key)) {
            // An invalid key or empty data throws IllegalArgumentException instead of returning a
            // result.
            throw new IllegalArgumentException("key is fail!");
        }
        if (data.length < 1) {
            throw new IllegalArgumentException("data is fail!");
        }
        int[] sbox = new int[256];
        for (int i = 0; i < 256; i++) {
            sbox[i] = i;
        }

        // The key-scheduling pass cycles through the key bytes with i % key.length, so a short key
        // repeats across all 256 positions.
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + sbox[i] + (key[i % key.length] & 0xFF)) % 256;
            swap(sbox, i, j);
        }

        int len = data.length;
        byte[] result = new byte[len];
        int i = 0;
        j = 0;
        for (int n = 0; n < len; n++) {
            // i and j keep advancing and the state keeps being swapped, so each output byte
            // depends on its position in data.
            i = (i + 1) % 256;
            j = (j + sbox[i]) % 256;
            swap(sbox, i, j);
            byte keyPerm = (byte) sbox[(sbox[i] + sbox[j]) % 256];
            result[n] = (byte) (data[n] ^ keyPerm);
        }
        return result;
    }
}
