/*
 * Holds one fixed emoji table for the chat, built once when the class is first loaded.
 */
package app.config;

import app.emoji.Emojicon;

/** 聊天表情：笑脸等常用表情 */
public class AppConfigs {

    /**
     * Twenty-four entries, each made from a single Unicode code point by Emojicon.fromCodePoint.
     * Array order is the only order kept.
     */
    public static final Emojicon[] EMOJI_LIST = {
            Emojicon.fromCodePoint(0x1f604), Emojicon.fromCodePoint(0x1f603), Emojicon.fromCodePoint(0x1f600),
            Emojicon.fromCodePoint(0x1f60a), Emojicon.fromCodePoint(0x1f609), Emojicon.fromCodePoint(0x1f60d),
            Emojicon.fromCodePoint(0x1f618), Emojicon.fromCodePoint(0x1f61a), Emojicon.fromCodePoint(0x1f617),
            Emojicon.fromCodePoint(0x1f619), Emojicon.fromCodePoint(0x1f61c), Emojicon.fromCodePoint(0x1f61d),
            Emojicon.fromCodePoint(0x1f61b), Emojicon.fromCodePoint(0x1f633), Emojicon.fromCodePoint(0x1f601),
            Emojicon.fromCodePoint(0x1f614), Emojicon.fromCodePoint(0x1f60c), Emojicon.fromCodePoint(0x1f612),
            Emojicon.fromCodePoint(0x1f61e), Emojicon.fromCodePoint(0x1f623), Emojicon.fromCodePoint(0x1f622),
            Emojicon.fromCodePoint(0x1f602), Emojicon.fromCodePoint(0x1f62d), Emojicon.fromCodePoint(0x1f62a)};
}
