// Stand-in for the legacy Tencent IM SDK v2 (package com.tencent, not served; the served imsdk 5.x has another
// API). The IM server is not rebuilt: this runs in process, with one signed-in user whose messages are kept
// per conversation in memory. A group tip (sent by the server only, so never made here).
package com.tencent;

public class TIMGroupTipsElem extends TIMElem {
    private final TIMGroupTipsType tipsType;
    private final String opUser;
    private final TIMUserProfile opUserInfo;

    TIMGroupTipsElem(TIMGroupTipsType tipsType, String opUser, TIMUserProfile opUserInfo) {
        this.tipsType = tipsType;
        this.opUser = opUser;
        this.opUserInfo = opUserInfo;
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }

    public String getOpUser() {
        return opUser;
    }

    public TIMUserProfile getOpUserInfo() {
        return opUserInfo;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.GroupTips;
    }
}
