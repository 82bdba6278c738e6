/*
 * Gson-mapped PK status: vote and user counts held as strings, the list of voting users, a begin
 * time and a duration.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPPKStatusModel extends LPDataModel {
    public LPConstants.LPPKStatus status;

    @SerializedName("vote_user_number")
    public String voteUserNumber;

    @SerializedName("user_number")
    public String number;

    @SerializedName("user_list")
    public List<LPVoteUserModel> userList;

    @SerializedName("begin_time")
    public long beginTime;

    public long duration;
}
