/*
 * Static helpers that combine two bytes into an unsigned 16-bit value, in either little-endian or
 * big-endian order, and build a string from a comma-separated list of decimal character codes.
 */
package app.serial;

public class ByteUtils {
    // 小端：第一个字节为低位，第二个字节为高位
    public static int toUint16Le(byte low, byte high) {
        // Masking with 0xFF stops negative bytes from sign-extending; for example low 0x34 and
        // high 0x12 give 0x1234, which is 4660.
        return (low & 0xFF) | ((high & 0xFF) << 8);
    }
    public static int toUint16Le2(byte low, byte high) {
        return (low & 0xFF) | ((high & 0xFF) << 8);
    }
    public static int toUint16Le3(byte low, byte high) {
        return (low & 0xFF) | ((high & 0xFF) << 8);
    }
    // 大端：第一个字节为高位，第二个字节为低位
    public static int toUint16Be(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }
    public static int toUint16Be2(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }
    public static int toUint16Be3(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    // String.fromCharCode(...)
    public static String fromCharCodes(String input) {
        StringBuffer sb = new StringBuffer();
        // A piece that is not a decimal integer makes parseInt throw NumberFormatException; for
        // example "72,105" gives "Hi".
        String[] split = input.split(",");
        for (int i = 0; i < split.length; i++) {
            int num = Integer.parseInt(split[i]);
            // The cast keeps only the low 16 bits of the parsed number.
            sb.append((char) num);
        }
        return sb.toString();
    }

}
