// Stand-in for the legacy Tencent IM SDK v2 (package com.tencent, not served; the served imsdk 5.x has another
// API). The IM server is not rebuilt: this runs in process, with one signed-in user whose messages are kept
// per conversation in memory. Creates, joins and leaves groups; membership is kept for the signed-in user.
package com.tencent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TIMGroupManager {
    public static final int ERR_GROUP_NOT_FOUND = 10010;
    public static final int ERR_GROUP_ID_IN_USE = 10021;

    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    private final Set<String> groups = new HashSet<>();
    private final Set<String> joined = new HashSet<>();

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    public synchronized void createGroup(String type, List<String> members, String name, final String groupId,
                                         final TIMValueCallBack<String> callback) {
        TIMManager manager = TIMManager.getInstance();
        if (manager.selfProfile() == null) {
            manager.post(() -> callback.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        if (groups.contains(groupId)) {
            manager.post(() -> callback.onError(ERR_GROUP_ID_IN_USE, "group id is in use"));
            return;
        }
        groups.add(groupId);
        joined.add(groupId);
        manager.post(() -> callback.onSuccess(groupId));
    }

    public synchronized void applyJoinGroup(String groupId, String reason, final TIMCallBack callback) {
        TIMManager manager = TIMManager.getInstance();
        if (manager.selfProfile() == null) {
            manager.post(() -> callback.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        if (!groups.contains(groupId)) {
            manager.post(() -> callback.onError(ERR_GROUP_NOT_FOUND, "group not found"));
            return;
        }
        joined.add(groupId);
        manager.post(callback::onSuccess);
    }

    public synchronized void quitGroup(String groupId, final TIMCallBack callback) {
        TIMManager manager = TIMManager.getInstance();
        if (!joined.remove(groupId)) {
            manager.post(() -> callback.onError(ERR_GROUP_NOT_FOUND, "not a member of the group"));
            return;
        }
        manager.post(callback::onSuccess);
    }

    synchronized void clearMembership() {
        joined.clear();
    }
}
