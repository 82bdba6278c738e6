package rtc.model;

/**
 * Lists why a user left a room.
 */
public enum ExitReason {
    /**
     * 主动退出房间
     */
    QUIT,

    /**
     * 被踢出房间
     */
    KICK_OUT,


    /**
     * 房间被解散
     */
    ROOM_CLOSED,

    /*
    * 重新加入房间
    */
    REJOIN
}
