// Stand-in for the Tencent IM SDK (com.tencent.imsdk, served as imsdk 5.1.62, whose native client this host lacks).
// The IM server is not rebuilt: this runs in process, with one signed-in user; groups, messages and profiles are kept
// in memory. Written from the app's callers.
// A profile notice: whose profile, and the kind (1: a friend's profile changed). This IM sends none.
package com.tencent.imsdk;

public class TIMProfileSystemElem extends TIMElem {
    private String fromUser;
    private int subType;

    public String getFromUser() {
        return fromUser;
    }

    public int getSubType() {
        return subType;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.ProfileTips;
    }
}
