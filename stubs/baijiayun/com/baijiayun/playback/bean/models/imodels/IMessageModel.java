/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.playback.bean.models.imodels;

import com.baijiayun.livecore.models.imodels.IUserModel;

public interface IMessageModel {
    IUserModel getFrom();

    String getContent();
}
