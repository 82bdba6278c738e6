/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.videoplayer.render;

public enum AspectRatio {
    AspectRatio_16_9, AspectRatio_4_3, AspectRatio_MATCH_PARENT, AspectRatio_FILL_PARENT, AspectRatio_FIT_PARENT,
    VIDEO_LAYOUT_ABSOLUTELY, VIDEO_LAYOUT_CUSTOM, VIDEO_LAYOUT_FULLSCREEN, VIDEO_LAYOUT_HALF_SCREEN, VIDEO_LAYOUT_SEVENTYFIVE_PERCENT
}
