/*
 * Holds one emoji string, passed in directly or built from a Unicode code point; getEmoji, getText
 * and getValue all return that same string.
 */
package app.emoji;

import java.io.Serializable;

/** 一个表情：Unicode 表情字符 */
public class Emojicon implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        // Character.toChars returns two chars (a surrogate pair) for code points above 0xFFFF,
        // such as 0x1F600, and throws IllegalArgumentException for an invalid code point.
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public String getEmoji() {
        return emoji;
    }

    public String getText() { return emoji; }
    public String getValue() { return emoji; }
}
