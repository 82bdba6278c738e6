/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.core.socket.listener;

import com.bokecc.sdk.mobile.live.pojo.PageInfo;

/** The document's strokes, animation steps and page changes the room socket delivers. */
public interface TemplateListener {
    void onDraw(String data);

    void onAnimationChange(String data);

    void onPageChange(PageInfo pageInfo);
}
