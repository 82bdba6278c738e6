package rtc.model;

/**
 * 用户角色：主播或观众，默认值：BRTCRoleAnchor
 */
public enum UserRole {
    /**
     * 主播：可以上行音视频数据（适用于直播场景下的主播用户角色）
     */
    BRTCRoleAnchor,

    /**
     * 观众：不可以上行音视频，只可以观看（适用于直播场景下的观众用户角色）
     */
    BRTCRoleAudience,
}
