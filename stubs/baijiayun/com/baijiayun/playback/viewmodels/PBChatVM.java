/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.playback.viewmodels;

import com.baijiayun.playback.bean.models.imodels.IMessageModel;

import java.util.List;

import io.reactivex.Observable;

public interface PBChatVM {
    int getMessageCount();

    IMessageModel getMessage(int position);

    Observable<List<IMessageModel>> getObservableOfNotifyDataChange();
}
