/*
 * Gson-mapped chat message reference that holds only content, data, sender and recipient string.
 * The other IMessageModel getters return null, false or zero, so callers get no id, key, time,
 * image size, channel or nested reference from it. getMessageType picks its type from data.type
 * alone.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class LPMessageRefrenceModel extends LPDataModel implements IMessageModel {
    @SerializedName("content")
    public String content;

    @SerializedName("data")
    public LPMessageDataModel data;

    /**
     * Typed as LPUserModel so that getFrom can hand it out as an IUserModel.
     */
    @SerializedName("from")
    public LPUserModel from;

    @SerializedName("to")
    public String to;

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public IUserModel getFrom() {
        return from;
    }

    @Override
    public String getTo() {
        return to;
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public IUserModel getToUser() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public int getImageWidth() {
        return 0;
    }

    @Override
    public int getImageHeight() {
        return 0;
    }

    /**
     * Always null, so a reference never chains on to another reference.
     */
    @Override
    public LPMessageRefrenceModel getReference() {
        return null;
    }

    @Override
    public Date getTime() {
        return null;
    }

    @Override
    public boolean isPrivateChat() {
        return false;
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public Date getTimestamp() {
        return null;
    }


    @Override
    public LPMessageDataModel getData() {
        return data;
    }

    /**
     * Only a data.type of "reward-gift" or "reward-crash" gives Reward; null data or any other
     * type, including an empty string, gives Text.
     */
    @Override
    public LPConstants.MessageType getMessageType() {
        if (data != null &&
                ("reward-gift".equals(data.type) || "reward-crash".equals(data.type))) {
            return LPConstants.MessageType.Reward;
        }
        return LPConstants.MessageType.Text;
    }
}
