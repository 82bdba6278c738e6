package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPVoteUserModel extends LPDataModel {
    public String avatar;

    public String name;

    public String id;

    // this is a count of number of votes
    @SerializedName("vote_count")
    public int voteCount;

    /**
     * Unlike voteCount, this field is a string.
     */
    public String number;
}
