/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.livecore.models.imodels;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPMessageDataModel;
import com.baijiayun.livecore.models.LPMessageRefrenceModel;

import java.util.Date;

public interface IMessageModel {
    IUserModel getFrom();

    String getContent();

    String getId();

    String getTo();

    String getKey();

    IUserModel getToUser();

    String getUrl();

    int getImageWidth();

    int getImageHeight();

    LPMessageRefrenceModel getReference();

    Date getTime();

    boolean isPrivateChat();

    String getChannel();

    Date getTimestamp();

    LPMessageDataModel getData();

    LPConstants.MessageType getMessageType();
}
