// Stand-in for the Tencent IM SDK (com.tencent.imsdk, served as imsdk 5.1.62, whose native client this host lacks).
// The IM server is not rebuilt: this runs in process, with one signed-in user; groups, messages and profiles are kept
// in memory. Written from the app's callers.
// The signed-in user's own profile: nickname (Tag_Profile_IM_Nick) and face (Tag_Profile_IM_Image).
package com.tencent.imsdk;

import java.util.HashMap;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    public void modifySelfProfile(HashMap<String, Object> profileMap, final TIMCallBack callback) {
        TIMManager manager = TIMManager.getInstance();
        String user = manager.getLoginUser();
        if (user == null) {
            manager.post(() -> callback.onError(TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        Object nick = profileMap.get("Tag_Profile_IM_Nick");
        Object face = profileMap.get("Tag_Profile_IM_Image");
        TIMUserProfile profile = manager.profile(user);
        synchronized (manager) {
            profile.set(nick == null ? null : nick.toString(), face == null ? null : face.toString());
        }
        manager.post(callback::onSuccess);
    }
}
