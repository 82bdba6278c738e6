/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

/** The platform's answer to a roll-call check-in. */
public class PunchCommitRespone {
    private boolean success;
    private boolean repeat;

    public PunchCommitRespone() {
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }
}
