package cn.talnono.main;

import org.json.JSONObject;

/**
 * Process-wide course state the other version's screens read: the free-trial and expiry flags of the chosen
 * course, whether the user is logged in, a member, has signed the course agreement, and the module
 * configurations a screen falls back to when its intent carries none. Written from its callers.
 */
public class AppState {
    public static boolean freeMode;
    public static boolean isFreeMode;
    public static boolean isExpired;
    public static boolean isLoggedIn;
    public static boolean isVip;
    public static boolean entryAllowed;
    public static boolean agreementSigned;
    public static Object courseCache;
    public static JSONObject courseJson;
    public static JSONObject moduleConfig;
    public static JSONObject defaultStatus;
    public static JSONObject defaultJson;
}
