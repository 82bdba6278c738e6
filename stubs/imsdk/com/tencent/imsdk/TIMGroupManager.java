// Stand-in for the Tencent IM SDK (com.tencent.imsdk, served as imsdk 5.1.62, whose native client this host lacks).
// The IM server is not rebuilt: this runs in process, with one signed-in user; groups, messages and profiles are kept
// in memory. Written from the app's callers.
// Groups: made with their id, joined, quit; each keeps its members (the server's group list, here in memory).
package com.tencent.imsdk;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TIMGroupManager {
    static final int ERR_GROUP_PERMISSION_DENY = 10007;
    static final int ERR_GROUP_NOT_FOUND = 10010;
    static final int ERR_GROUP_ALREADY_MEMBER = 10013;
    static final int ERR_GROUP_ID_IN_USE = 10021;

    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    /** Members of each group by group id. */
    private final Map<String, Set<String>> groups = new HashMap<>();

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    public static class CreateGroupParam {
        final String type;
        final String name;
        String groupId;
        List<TIMGroupMemberInfo> members;

        public CreateGroupParam(String type, String name) {
            this.type = type;
            this.name = name;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setMembers(List<TIMGroupMemberInfo> members) {
            this.members = members;
        }
    }

    public void applyJoinGroup(String groupId, String reason, final TIMCallBack callback) {
        String user = TIMManager.getInstance().getLoginUser();
        final int code;
        synchronized (this) {
            Set<String> members = groups.get(groupId);
            if (user == null) {
                code = TIMManager.ERR_SDK_NOT_LOGGED_IN;
            } else if (members == null) {
                code = ERR_GROUP_NOT_FOUND;
            } else if (!members.add(user)) {
                code = ERR_GROUP_ALREADY_MEMBER;
            } else {
                code = 0;
            }
        }
        answer(callback, code);
    }

    /** Makes a group under the id asked for; its maker and the members named are in it. */
    public void createGroup(CreateGroupParam param, final TIMValueCallBack<String> callback) {
        String user = TIMManager.getInstance().getLoginUser();
        final int code;
        final String groupId = param.groupId;
        synchronized (this) {
            if (user == null) {
                code = TIMManager.ERR_SDK_NOT_LOGGED_IN;
            } else if (groupId == null || groupId.isEmpty()) {
                code = TIMManager.ERR_INVALID_PARAMETERS;
            } else if (groups.containsKey(groupId)) {
                code = ERR_GROUP_ID_IN_USE;
            } else {
                code = 0;
                Set<String> members = new LinkedHashSet<>();
                members.add(user);
                if (param.members != null) {
                    for (TIMGroupMemberInfo info : param.members) {
                        members.add(info.getUser());
                    }
                }
                groups.put(groupId, members);
            }
        }
        TIMManager.getInstance().post(() -> {
            if (code == 0) {
                callback.onSuccess(groupId);
            } else {
                callback.onError(code, "createGroup failed");
            }
        });
    }

    public void quitGroup(String groupId, final TIMCallBack callback) {
        String user = TIMManager.getInstance().getLoginUser();
        final int code;
        synchronized (this) {
            Set<String> members = groups.get(groupId);
            if (user == null) {
                code = TIMManager.ERR_SDK_NOT_LOGGED_IN;
            } else if (members == null) {
                code = ERR_GROUP_NOT_FOUND;
            } else if (!members.remove(user)) {
                code = ERR_GROUP_PERMISSION_DENY;
            } else {
                code = 0;
            }
        }
        answer(callback, code);
    }

    synchronized boolean isMember(String groupId, String user) {
        Set<String> members = groups.get(groupId);
        return members != null && members.contains(user);
    }

    private static void answer(final TIMCallBack callback, final int code) {
        TIMManager.getInstance().post(() -> {
            if (code == 0) {
                callback.onSuccess();
            } else {
                callback.onError(code, "group request failed: " + code);
            }
        });
    }
}
