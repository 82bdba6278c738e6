// Stand-in for the legacy Tencent IM SDK v2 (package com.tencent, not served; the served imsdk 5.x has another
// API). The IM server is not rebuilt: this runs in process, with one signed-in user whose messages are kept
// per conversation in memory. Sets the signed-in user's own profile.
package com.tencent;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    public void setNickName(final String nickName, final TIMCallBack callback) {
        update(callback, profile -> profile.setNickName(nickName));
    }

    public void setFaceUrl(final String faceUrl, final TIMCallBack callback) {
        update(callback, profile -> profile.setFaceUrl(faceUrl));
    }

    private void update(final TIMCallBack callback, java.util.function.Consumer<TIMUserProfile> change) {
        TIMManager manager = TIMManager.getInstance();
        TIMUserProfile self = manager.selfProfile();
        if (self == null) {
            manager.post(() -> callback.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        change.accept(self);
        manager.post(callback::onSuccess);
    }
}
