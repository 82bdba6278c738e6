/* Stand-in for the Baijiayun SDK, old livecore package (not served by any registry): only the members this app calls. */
package com.baijiahulian.livecore.context;

import com.baijiahulian.livecore.launch.LPLaunchListener;
import com.baijiahulian.livecore.models.imodels.ILoginConflictModel;
import com.baijiahulian.livecore.models.imodels.IMediaModel;
import com.baijiahulian.livecore.models.imodels.IUserModel;
import com.baijiahulian.livecore.wrapper.LPPlayer;

import java.util.List;

import rx.Observable;

public interface LiveRoom {
    long getRoomId();

    IUserModel getCurrentUser();

    SpeakQueueVM getSpeakQueueVM();

    LPPlayer getPlayer();

    Observable<ILoginConflictModel> getObservableOfLoginConflict();

    Observable<Void> getObservableOfClassStart();

    Observable<Void> getObservableOfClassEnd();

    void requestClassStart();

    void requestClassEnd();

    void setOnLiveRoomListener(OnLiveRoomListener listener);

    void switchRoom(LPLaunchListener listener);

    void quitRoom();

    interface SpeakQueueVM {
        Observable<List<IMediaModel>> getObservableOfActiveUsers();

        Observable<IMediaModel> getObservableOfMediaNew();

        void requestActiveUsers();
    }
}
