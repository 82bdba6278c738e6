// Stand-in for the Tencent IM SDK (com.tencent.imsdk, served as imsdk 5.1.62, whose native client this host lacks).
// The IM server is not rebuilt: this runs in process, with one signed-in user; groups, messages and profiles are kept
// in memory. Written from the app's callers.
// A group system notice: its kind and the user it is about. This IM sends none (no IM server).
package com.tencent.imsdk;

public class TIMGroupSystemElem extends TIMElem {
    private TIMGroupSystemElemType subtype;
    private String opUser;
    private TIMUserProfile opUserInfo;

    public TIMGroupSystemElemType getSubtype() {
        return subtype;
    }

    public String getOpUser() {
        return opUser;
    }

    public TIMUserProfile getOpUserInfo() {
        return opUserInfo;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.GroupSystem;
    }
}
