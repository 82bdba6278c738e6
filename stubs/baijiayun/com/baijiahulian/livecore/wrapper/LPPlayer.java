/* Stand-in for the Baijiayun SDK, old livecore package (not served by any registry): only the members this app calls. */
package com.baijiahulian.livecore.wrapper;

import android.view.TextureView;

public interface LPPlayer {
    void playVideo(String userId, TextureView view);

    void playAVClose(String userId);

    String getPlayingUserId();
}
