/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.models.imodels.IMessageModel;

import io.reactivex.Observable;

public interface ChatVM {
    Observable<IMessageModel> getObservableOfReceiveMessage();
}
