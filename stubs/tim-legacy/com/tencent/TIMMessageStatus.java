// Stand-in for the legacy Tencent IM SDK v2 (package com.tencent, not served; the served imsdk 5.x has another
// API). The IM server is not rebuilt: this runs in process. The send states of a message.
package com.tencent;

public enum TIMMessageStatus {
    Invalid, Sending, SendSucc, SendFail, HasDeleted
}
