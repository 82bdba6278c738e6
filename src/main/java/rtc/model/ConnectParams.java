/*
 * Carries the app, room, user, signature and role needed to join a room, and checks that the four
 * strings are present before use.
 */
package rtc.model;

public class ConnectParams {

    /**
     * 应用 ID
     */
    public String appId;

    /**
     * 房间号，类型为字符串
     */
    public String room;

    /**
     * 用户 Id，类型为字符串
     */
    public String user;

    /**
     * 用户签名
     */
    public String sign;

    /**
     * 角色：主播或观众，默认值：BRTCRoleAnchor
     */
    public UserRole role = UserRole.BRTCRoleAnchor;

    /**
     * The role keeps its default, BRTCRoleAnchor.
     */
    public ConnectParams(final String appId, final String room, final String user, final String sign) {
        this.room = room;
        this.user = user;
        this.sign = sign;
        this.appId = appId;
    }

    public ConnectParams(final String appId, final String room, final String user, final String sign, UserRole role) {
        this.room = room;
        this.user = user;
        this.sign = sign;
        this.appId = appId;
        this.role = role;
    }

    /**
     * Returns 0 when all four strings are non-null and non-empty. Otherwise it returns the code of
     * the first failing field, checked in the order appId, room, sign, user. For example, an empty
     * room and an empty sign together give -3318.
     */
    public int validate() {
        if (appId == null || appId.isEmpty()) {
            return -3317;
        }

        if (room == null || room.isEmpty()) {
            return -3318;
        }

        if (sign == null || sign.isEmpty()) {
            return -3320;
        }

        if (user == null || user.isEmpty()) {
            return -3319;
        }

        return 0;
    }

    @Override
    public String toString() {
        return "BRTCParams:{app: " + appId + ", room:" + room + ", user:" + user + ", sign:" + sign + ", role:" + role + "}";
    }
}
