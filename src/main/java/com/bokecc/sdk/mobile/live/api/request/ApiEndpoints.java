/*
 * Central table of string constants for the live SDK's HTTP calls: host origins, relative paths
 * grouped by feature, complete report and watermark URLs, and a few short parameter values. Paths
 * carry no host and start with a slash, while the report and watermark entries are full URLs. The
 * two watermark entries are String.format templates whose sign and pageNo slots take integers and
 * whose other slots take strings. Most entries are final, but the record, play and lottery paths
 * are plain static fields and can be reassigned at run time.
 */
package com.bokecc.sdk.mobile.live.api.request;

/**
 * 接口域名、路径及常用参数值
 */
public final class ApiEndpoints {

    // ==================== 通用域名 ====================
    /** view域名 */
    public static final String VIEW_HOST = "https://view.stream-host.example";
    /** zeus域名 */
    public static final String ZEUS_HOST = "https://zeus.stream-host.example";
    /** eva域名 */
    public static final String EVA_HOST = "https://eva.stream-host.example";

    // 水印域名
    private static final String LIVE_WATERMARK_HOST = "https://live-watermark.stream-host.example";
    /**
     * Both watermark hosts are private, so they are reachable only through the complete watermark
     * URLs built from them.
     */
    private static final String REPLAY_WATERMARK_HOST = "https://replay-watermark.stream-host.example";

    // ==================== 通用前缀 ====================
    private static final String API_PREFIX = "/api";
    /**
     * Spelled out rather than built from API_PREFIX, so changing API_PREFIX leaves the room paths
     * unchanged.
     */
    private static final String ROOM_API_PREFIX = "/api/room";

    // ==================== 回放相关 ====================
    public static final String REPLAY_INFO_PATH = "/api/view/replay/v2/info";
    /**
     * The rule and mark search paths sit directly under /api/replay, unlike the info, chat/QA and
     * draw range paths under /api/view/replay/v2.
     */
    public static final String REPLAY_RULE_PATH = "/api/replay/rule";
    public static final String REPLAY_CHATQA_INFO_PATH = "/api/view/replay/v2/chatqa/info";
    public static final String REPLAY_DRAW_RANGE_PATH = "/api/view/replay/v2/draw/range";
    public static final String REPLAY_MARK_SEARCH_PATH = "/api/replay/mark/search";

    // ==================== 水印接口（完整 URL） ====================
    // 实时水印：live域名
    public static final String LIVE_WATERMARK_SIGN_URL = LIVE_WATERMARK_HOST + "/watermark/sign/mark?roomId=%s&accountId=%s&hdToken=%s&sign=%d&docId=%s&pageNo=%d";
    // 回放水印：replay域名
    public static final String REPLAY_WATERMARK_SIGN_URL = REPLAY_WATERMARK_HOST + "/watermark/sign/mark?roomId=%s&accountId=%s&hdToken=%s&sign=%d&docId=%s&pageNo=%d";

    // ==================== 房间流程接口 ====================
    public static final String ROOM_LOGIN_PATH = ROOM_API_PREFIX + "/login";
    public static final String RTMP_PLAY_PATH = API_PREFIX + "/rtmp/play";
    /**
     * Not final: any code may assign a new path here, and later readers get the reassigned value.
     */
    public static String recordPath = API_PREFIX + "/live/record";
    public static String playPath = API_PREFIX + "/live/play";
    public static final String VIEW_INFO_PATH = API_PREFIX + "/view/info";
    public static final String ROOM_DOCS_PATH = ROOM_API_PREFIX + "/docs";
    public static final String LIVE_TIME_PATH = API_PREFIX + "/live/time";
    /**
     * These two paths live under /servlet rather than /api, so neither prefix is used.
     */
    public static final String VIEWER_PUNCH_PATH = "/servlet/punch/viewer";
    public static final String PUNCH_COMMIT_PATH = "/servlet/punch/commit";

    // 抽奖接口
    public static String lotteryQueryOwnPath = API_PREFIX + "/lottery/query/own";
    public static String lotteryCollectPath = API_PREFIX + "/lottery/collect";
    public static String lotteryStudentStatusPath = API_PREFIX + "/lottery/student/status";

    // ==================== 回调/回放点播 ====================
    public static final String CALLBACK_LOGIN_PATH = API_PREFIX + "/callback/login";
    public static final String RECORD_VOD_PATH = API_PREFIX + "/record/vod";

    // ==================== 问卷调查 ====================
    public static final String QUESTIONNAIRE_INFO_PATH = "/api/questionnaire/info";
    public static final String QUESTIONNAIRE_SUBMIT_PATH = "/api/questionnaire/submit";
    public static final String QUESTIONNAIRE_STATIS_PATH = "/api/questionnaire/statis/info";

    // ==================== 练习 ====================
    public static final String PRACTICE_INFO_PATH = "/api/practice/info";
    public static final String PRACTICE_SUBMIT_PATH = "/api/practice/submit";
    public static final String PRACTICE_STATIS_PATH = "/api/practice/statis";
    public static final String PRACTICE_RANKING_PATH = "/api/practice/ranking";
    /**
     * Only this practice path includes a v1 segment.
     */
    public static final String PRACTICE_REPLAY_INFO_PATH = "/api/v1/practice/replay/info";

    // ==================== 数据上报 ====================
    private static final String REPORT_BASE_URL = "https://report.stream-host.example/";
    /**
     * REPORT_BASE_URL ends with a slash, so each suffix is appended without one, e.g. this URL is
     * the base followed by report/live/login.
     */
    public static final String REPORT_LIVE_LOGIN_URL = REPORT_BASE_URL + "report/live/login";
    public static final String REPORT_LIVE_PLAY_URL = REPORT_BASE_URL + "report/live/play";
    public static final String REPORT_LIVE_HEARTBEAT_URL = REPORT_BASE_URL + "report/live/heartbeat";
    public static final String REPORT_REPLAY_LOGIN_URL = REPORT_BASE_URL + "report/replay/login";
    public static final String REPORT_REPLAY_PLAY_URL = REPORT_BASE_URL + "report/replay/play";
    public static final String REPORT_REPLAY_HEARTBEAT_URL = REPORT_BASE_URL + "report/replay/heartbeat";

    // ==================== 常用参数值 ====================
    public static final String VALUE_ONE = "1";
    public static final String VALUE_TWO = "2";
    public static final String VALUE_THREE = "3";
    /**
     * Holds the same value as VALUE_TWO; the two are interchangeable wherever "2" is expected.
     */
    public static final String VALUE_TWO_ALT = "2";

}
