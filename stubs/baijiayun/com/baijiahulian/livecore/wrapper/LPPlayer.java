/* Stand-in for the Baijiayun SDK, old livecore package (not served by any registry): only the members this app calls. */
package com.baijiahulian.livecore.wrapper;

import android.view.TextureView;

/**
 * The old package's player: the same SDK player as com.baijiayun.livecore.wrapper.LPPlayer (the
 * shared media controller takes it under that name), drawing on a TextureView renderer.
 */
public interface LPPlayer extends com.baijiayun.livecore.wrapper.LPPlayer {
    void playVideo(String userId, TextureView view);

    void playAVClose(String userId);

    String getPlayingUserId();
}
