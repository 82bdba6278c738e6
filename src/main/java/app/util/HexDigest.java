/*
 * Hashes a string with a named MessageDigest algorithm and renders the resulting bytes as
 * lowercase hex, two characters per byte.
 */
package app.util;

import java.security.MessageDigest;

public class HexDigest {

  public static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

  public static String digest(String algorithm, String input)
  {
    if (input == null) {
      return null;
    }

    try {
      MessageDigest md = MessageDigest.getInstance(algorithm);
      md.update(input.getBytes());

      return toHex(md.digest());
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static String toHex(byte[] data)
  {
    int l = data.length;

    StringBuilder sb = new StringBuilder(l * 2);

    for (int i = 0; i < l; ++i) {
      // Shifting before masking keeps only the high nibble, even for negative bytes. For 0xAB
      // (-85): -85 >> 4 = -6, and -6 & 0x0f = 10, giving 'a'. The low nibble is 0xAB & 0x0f = 11,
      // giving 'b'.
      sb.append(HEX_DIGITS[(data[i] >> 4) & 0x0f]).append(HEX_DIGITS[data[i] & 0x0f]);
    }

    return sb.toString();
  }
}
