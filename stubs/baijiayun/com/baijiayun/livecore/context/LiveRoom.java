/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.livecore.context;

import com.baijiayun.livecore.models.imodels.ILoginConflictModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.viewmodels.ChatVM;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;
import com.baijiayun.livecore.wrapper.LPPlayer;

import io.reactivex.Observable;

public interface LiveRoom {
    IUserModel getCurrentUser();

    SpeakQueueVM getSpeakQueueVM();

    ChatVM getChatVM();

    LPPlayer getPlayer();

    PartnerConfig getPartnerConfig();

    Observable<ILoginConflictModel> getObservableOfLoginConflict();

    Observable<Integer> getObservableOfClassStart();

    Observable<Integer> getObservableOfClassEnd();

    void requestClassStart();

    void requestClassEnd();

    void setOnLiveRoomListener(OnLiveRoomListener listener);

    void quitRoom();

    class PartnerConfig {
        public int PPTAnimationDisable;
    }
}
