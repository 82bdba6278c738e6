package app.sortlist;

import android.icu.text.Transliterator;

/**
 * Spells Chinese text in pinyin, lower case, without tone marks or spaces (e.g. "重庆" gives
 * "zhongqing"), through the platform's Han-Latin transliteration. Text it cannot spell is returned
 * lower-cased as it is.
 */
public class PinyinHelper {
    private static PinyinHelper instance;
    private Transliterator transliterator;

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    private PinyinHelper() {
        try {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        } catch (RuntimeException e) {
            transliterator = null;
        }
    }

    public String getPinyin(String text) {
        if (text == null) {
            return "";
        }
        String out = transliterator == null ? text : transliterator.transliterate(text);
        return out.replace(" ", "").toLowerCase();
    }
}
