// Stand-in for the legacy Tencent IM SDK v2 (package com.tencent, not served; the served imsdk 5.x has another
// API). The IM server is not rebuilt: this runs in process, with one signed-in user whose messages are kept
// per conversation in memory. A profile notice (sent by the server only, so never made here).
package com.tencent;

public class TIMProfileSystemElem extends TIMElem {
    private final TIMProfileSystemType subType;
    private final String identifier;
    private final String nickName;

    TIMProfileSystemElem(TIMProfileSystemType subType, String identifier, String nickName) {
        this.subType = subType;
        this.identifier = identifier;
        this.nickName = nickName;
    }

    public TIMProfileSystemType getSubType() {
        return subType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.ProfileTips;
    }
}
