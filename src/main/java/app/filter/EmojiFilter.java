/*
 * Input filter that drops an inserted chunk only when the whole chunk is exactly one code point
 * from a fixed set built in the static initializer. Text with more characters passes even if it
 * contains those code points. Each call also writes every char's hex value, the text, its length
 * and its default-charset byte count to the error log.
 */
package app.filter;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

// System emoji ranges and their corresponding unicodes
public class EmojiFilter  implements InputFilter {
    /**
     * 限制emoji表情输入
     */
    public static Set<String> emojiCodes = new HashSet<>();
    public static Set<Object> extraCodes = new HashSet<>();

    static {
        // Ranges are inclusive and some overlap, for example 0x1f600 to 0x1f636 and 0x1f601 to
        // 0x1f64f; the HashSet stores each shared code point once.
        addCodePointRange(emojiCodes, 0x1f601, 0x1f64f);
        addCodePointRange(emojiCodes, 0x2702, 0x27b0);
        addCodePointRange(emojiCodes, 0x1f680, 0x1f6c0);
        addCodePoint(emojiCodes, 0x24c2);
        addCodePointRange(emojiCodes, 0x1f170, 0x1f251);
        addCodePointRange(emojiCodes, 0x1f600, 0x1f636);
        addCodePointRange(emojiCodes, 0x1f681, 0x1f6c5);
        addCodePointRange(emojiCodes, 0x1f30d, 0x1f567);
        addCodePoint(emojiCodes, 0x1f004);
        addCodePoint(emojiCodes, 0x1f0cf);
        addCodePointRange(emojiCodes, 0x1f300, 0x1f30d);
        addCodePointRange(emojiCodes, 0x1f5fb, 0x1f5ff);
        addCodePoint(emojiCodes, 0x00a9);// Copyright sign
        addCodePoint(emojiCodes, 0x00ae);// Registered sign
        addCodePoint(emojiCodes, 0x0023);// Number sign
        addCodePoint(emojiCodes, 0x203c);// Double exclamation mark
        addCodePoint(emojiCodes, 0x2049);// Exclamation and question mark
        addCodePoint(emojiCodes, 0x20e3);// Combining enclosing keycap
        addCodePoint(emojiCodes, 0x2122);// Trade mark sign
        addCodePoint(emojiCodes, 0x2139);// Information source
        addCodePointRange(emojiCodes, 0x2194, 0x2199);
        addCodePointRange(emojiCodes, 0x21a9, 0x21aa);
        addCodePointRange(emojiCodes, 0x231a, 0x231b);
        addCodePointRange(emojiCodes, 0x23e9, 0x23ec);
        addCodePoint(emojiCodes, 0x23f0);// Alarm clock
        addCodePoint(emojiCodes, 0x23f3);// Hourglass with flowing sand
        addCodePointRange(emojiCodes, 0x25aa, 0x25ab);
        addCodePointRange(emojiCodes, 0x25fb, 0x25fe);
        addCodePointRange(emojiCodes, 0x2600, 0x26fe);
        addCodePointRange(emojiCodes, 0x2934, 0x2935);
        addCodePointRange(emojiCodes, 0x2b05, 0x2b07);
        addCodePointRange(emojiCodes, 0x2b1b, 0x2b1c);
        addCodePoint(emojiCodes, 0x2b50);// White medium star
        addCodePoint(emojiCodes, 0x2b55);// Heavy large circle
        addCodePoint(emojiCodes, 0x3030);// Wavy dash
        addCodePoint(emojiCodes, 0x303d);// Part alternation mark
        addCodePoint(emojiCodes, 0x3297);// Circled Ideograph Congratulation
        addCodePoint(emojiCodes, 0x3299);//  Circled Ideograph Secret
    }


    /**
     * Returning an empty string replaces the inserted text with nothing, while returning source
     * keeps it as typed. The start, end and dest arguments are ignored, so the check always uses
     * all of source.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        for (int i = 0; i < source.length(); i++) {
            Log.e("字符", "" + Integer.toHexString(source.charAt(i)));
        }
        Log.e("字符", source.toString() + " length： " + source.toString().length() +
                " ；bytes length： " + source.toString().getBytes().length);
        // Matching uses the whole string. A single emoji above 0xffff arrives as a two-char
        // surrogate pair, and the set holds that same two-char string, so it matches. The same
        // emoji followed by a space does not match.
        if (emojiCodes.contains(source.toString())) {
            return "";
        } else {
            return source;
        }
    }

    /**
     * Builds a one-code-point string with String(int[], int, int). Code points above 0xffff become
     * two chars; for example, 0x1f601 gives a length-2 string. Returns early when the set argument
     * is null.
     */
    public static void addCodePoint(Set<String> set, int codePoint) {
        if (set == null) return;
        emojiCodes.add(new String(new int[]{codePoint}, 0, 1));
    }

    /**
     * Adds every code point from fromCodePoint to toCodePoint inclusive. For example, 0x2702 to
     * 0x27b0 adds 175 strings. A reversed range or a null set adds nothing.
     */
    public static void addCodePointRange(Set<String> set, int fromCodePoint, int toCodePoint) {
        if (set == null) return;
        if (fromCodePoint > toCodePoint) return;
        for (int codePoint = fromCodePoint; codePoint <= toCodePoint; codePoint++) {
            emojiCodes.add(new String(new int[]{codePoint}, 0, 1));
        }
    }
}
