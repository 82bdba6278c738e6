/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.google.gson.annotations.SerializedName;

/** A room user as the room server sends it (the sender of a message, a speaker). */
public class LPUserModel extends LPDataModel implements IUserModel {
    @SerializedName("id")
    public String userId;

    @SerializedName("number")
    public String number;

    @SerializedName("name")
    public String name;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("type")
    public LPConstants.LPUserType type;

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public LPConstants.LPUserType getType() {
        return type == null ? LPConstants.LPUserType.Student : type;
    }
}
