/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.playback;

import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.playback.mocklive.LPLaunchListener;
import com.baijiayun.playback.viewmodels.PBChatVM;
import com.baijiayun.videoplayer.IBJYVideoPlayer;

public interface PBRoom {
    void bindPlayer(IBJYVideoPlayer player);

    void enterRoom(LPLaunchListener listener);

    IUserModel getCurrentUser();

    PBChatVM getChatVM();

    void requestAnnouncement();

    void quitRoom();
}
