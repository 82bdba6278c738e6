/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.livecore.wrapper;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;

public interface LPPlayer {
    void playVideo(String userId, LPVideoView view);

    void changeVideoDefinition(String userId, LPConstants.VideoDefinition definition);
}
