/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/** The data part of a chat message: its kind (plain text, or a reward such as "reward-gift"). */
public class LPMessageDataModel extends LPDataModel {
    @SerializedName("type")
    public String type;
}
