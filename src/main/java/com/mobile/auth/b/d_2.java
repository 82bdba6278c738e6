/*
 * Collects JSON log entries for upload, filtered by a log level passed to com.mobile.auth.c.d_2
 * under the key key_c_l_l_v, and holds unsent entries in a string handed to the c_2 of this
 * package. The public a(Context, List) reads the level with b(Context) and returns at once for -2.
 * For any other level it hands a Runnable to r_2.a().a. That Runnable merges the list with entries
 * parsed from c_2.a(context) in c, then sends the merged queue through b(Context, Queue) and
 * a_2.a. A response whose JSON code is 0 leads to an empty string being passed to c_2.a; any other
 * outcome writes the queue back with b(Context, Queue, int). Every method catches Throwable around
 * its body, and each method that returns an object returns null after a failure.
 */
package com.mobile.auth.b;

import android.content.Context;
import android.text.TextUtils;

import com.mobile.auth.c.f_2;
import com.mobile.auth.c.r_2;
import com.mobile.auth.c.s_2;
import com.mobile.auth.gatewayauth.ExceptionProcessor;

import java.net.URLEncoder;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统计上报。
 */
public class d_2 {
    private static final String a = "d";
    /**
     * Passed through s_2.a as the second argument of each f_2.a call in this class, so the upload
     * body, the written-back entries and the string parsed in c all use the same derived value.
     */
    private static final byte[] b = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * Public entry to b(Context, Queue). It returns what a_2.a gave for the sent queue, "" when no
     * entry parsed as JSON, or null if anything threw.
     */
    public static String a(Context context, Queue<String> queue){
        try {
            return b(context, queue);
        } catch (Throwable throwable) {
            try {
                ExceptionProcessor.processException(throwable);
            } catch (Throwable e) {
                ExceptionProcessor.processException(e);
            }
        }
        return null;
    }

    /**
     * Public entry to the synchronized c. It returns the merged queue of at most ten entries, or
     * null if c failed.
     */
    public static Queue<String> a(final Context context, final List<String> list, int logLevel){
        try {
            return c(context, list, logLevel);
        } catch (Throwable throwable) {
            try {
                ExceptionProcessor.processException(throwable);
            } catch (Throwable e) {
                ExceptionProcessor.processException(e);
            }
        }
        return null;
    }

    /**
     * Called only after a response with code 0. c(Context) passes an empty string to
     * c_2.a(Context, String), the same call c makes once it has parsed the string from
     * c_2.a(Context).
     */
    public static void a(final Context context){
        try {
            c(context);
        } catch (Throwable throwable) {
            try {
                ExceptionProcessor.processException(throwable);
            } catch (Throwable e) {
                ExceptionProcessor.processException(e);
            }
        }
    }

    /**
     * 持久化日志等级。
     *
     * @param logLevel -1表示只上报rt不为0的日志，-2表示不上报日志，0表示上报所有日志。
     */
    private static void a(Context context, int logLevel) {
        try {
            try {
                // The value goes to com.mobile.auth.c.d_2.a under key_c_l_l_v, the key b(Context)
                // later queries. An Exception here is only printed and the method returns
                // normally.
                com.mobile.auth.c.d_2.a(context, "key_c_l_l_v", logLevel);
            } catch (Exception e){
                e.printStackTrace();
            }
        } catch (Throwable throwable) {
            try {
                ExceptionProcessor.processException(throwable);
            } catch (Throwable e) {
                ExceptionProcessor.processException(e);
            }
        }
    }

    /**
     * @param level 日志等级。ALL：上报所有日志。ERROR：只上报rt不为0的日志。OFF：不上报。其他值按ALL处理。
     */
    public static void a(Context context, String level) {
        try {
            // The switch is case-sensitive, so "error" or "Off" falls to default and selects level
            // 0 (report everything). A null level throws inside the switch, is caught below, and
            // stores nothing.
            switch (level) {
                case "ALL":
                    a(context, 0);
                    break;
                case "ERROR":
                    a(context, -1);
                    break;
                case "OFF":
                    a(context, -2);
                    break;
                default:
                    a(context, 0);
                    break;
            }
        } catch (Throwable throwable) {
            try {
                ExceptionProcessor.processException(throwable);
            } catch (Throwable e) {
                ExceptionProcessor.processException(e);
            }
        }
    }

    public static void a(Context context, List<String> list){
        try {
            // Level -2 (OFF) drops the list without calling c_2 at all. Any other level goes on to
            // b(Context, List, int), where c treats -1 and 0 as filters and adds no new entries
            // for other values.
            int level = b(context);
            if (level == -2) {
                return;
            }
            b(context, list, level);
        } catch (Throwable throwable) {
            try {
                ExceptionProcessor.processException(throwable);
            } catch (Throwable e) {
                ExceptionProcessor.processException(e);
            }
        }
    }

    public static void a(final Context context, final Queue<String> queue, final int logLevel){
        try {
            b(context, queue, logLevel);
        } catch (Throwable throwable) {
            try {
                ExceptionProcessor.processException(throwable);
            } catch (Throwable e) {
                ExceptionProcessor.processException(e);
            }
        }
    }

    private static int b(Context context) {
        int level = 0;
        try {
            // The fallback argument 0 means report all. When this call throws, the level stays 0
            // unless printing the stack trace itself throws, in which case -1 (ERROR) is returned
            // instead.
            level = com.mobile.auth.c.d_2.b(context, "key_c_l_l_v", 0);
        } catch (Throwable throwable) {
            try {
                throwable.printStackTrace();
            } catch (Throwable e) {
                try {
                    ExceptionProcessor.processException(e);
                } catch (Throwable ex) {
                    ExceptionProcessor.processException(ex);
                }
                return -1;
            }
        }
        return level;
    }

    private static String b(Context context, String data) {
        try {
            // Returns a_2.a's result as the raw response text, which the Runnable in b(Context,
            // List, int) parses for an integer code field.
            return a_2.a(context, "https://api-e189.21cn.com/gw/client/accountMsg.do", data);
        } catch (Throwable throwable) {
            try {
                ExceptionProcessor.processException(throwable);
            } catch (Throwable e) {
                ExceptionProcessor.processException(e);
            }
        }
        return null;
    }

    private static String b(Context context, Queue<String> queue){
        try {
            // Entries that are not valid JSON objects are printed and skipped. If none remain, the
            // method returns "" without calling a_2.a, and the caller then counts that as a failed
            // upload.
            JSONArray ja = new JSONArray();
            String result = ja.toString();
            if (!queue.isEmpty()) {
                for (String configId : queue) {
                    try {
                        JSONObject jo = new JSONObject(configId);
                        ja.put(jo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (ja.length() <= 0) {
                return "";
            }
            String body = ja.toString();
            if (!TextUtils.isEmpty(body)) {
                try {
                    // The JSON text goes through f_2.a. Its bytes, in the platform default
                    // charset, then go through com.mobile.auth.c.c_2.a, and that result is
                    // URL-encoded as UTF-8 before it is sent.
                    String encrypted = f_2.a(body, s_2.a(b));
                    byte[] bytes = encrypted.getBytes();
                    result = com.mobile.auth.c.c_2.a(bytes);
                    result = URLEncoder.encode(result, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return b(context, result);
        } catch (Throwable throwable) {
            try {
                ExceptionProcessor.processException(throwable);
            } catch (Throwable e) {
                ExceptionProcessor.processException(e);
            }
        }
        return null;
    }

    private static void b(final Context context, final List<String> list,
            final int logLevel){
        try {
            // All of the upload work runs inside the Runnable handed to r_2.a().a, not in the body
            // of this method.
            r_2.a().a(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If a returns null after a failure in c, isEmpty throws here and the
                        // outer catch only prints it, so nothing is sent or written back.
                        Queue<String> queue = d_2.a(context, list, logLevel);
                        if (!queue.isEmpty()) {
                            String result = d_2.a(context, queue);

                            JSONObject dataJson = null;
                            int code = -1;
                            try {
                                if (!TextUtils.isEmpty(result)) {
                                    dataJson = new JSONObject(result);
                                    code = dataJson.getInt("code");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A missing or non-JSON response, or any code other than 0, counts as
                            // failure: {"code":1} or "" writes the merged queue back with the same
                            // level for c to parse on the next call. Only {"code":0} leads to the
                            // empty-string call and clears the local queue.
                            if (null == dataJson || code != 0) {
                                d_2.a(context, queue, logLevel);
                            } else {
                                d_2.a(context);
                                queue.clear();
                            }
                        }
                    } catch (Throwable e) {
                        try {
                            e.printStackTrace();
                        } catch (Throwable throwable) {
                            try {
                                ExceptionProcessor.processException(throwable);
                            } catch (Throwable ex) {
                                ExceptionProcessor.processException(ex);
                            }
                        }
                    }
                }
            });
        } catch (Throwable throwable) {
            try {
                ExceptionProcessor.processException(throwable);
            } catch (Throwable e) {
                ExceptionProcessor.processException(e);
            }
        }
    }

    private static void b(Context context, Queue<String> queue,
            int logLevel){
        try {
            // Writes the queue back for the next call to c. Under level -1, entries with rt 0 are
            // dropped here too. An entry that is not valid JSON, or that lacks rt under -1, is
            // dropped but still counted.
            JSONArray ja = new JSONArray();
            if (null != queue && !queue.isEmpty()) {
                int count = 0;
                for (String configId : queue) {
                    try {
                        JSONObject jo = new JSONObject(configId);
                        if (logLevel == -1) {
                            int rt = jo.getInt("rt");
                            // Successful entries are skipped and not counted
                            if (rt == 0) {
                                continue;
                            }
                        }
                        ja.put(jo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    count++;
                    // count rises after every entry not skipped for rt 0, and the break comes
                    // after the eleventh. With twelve such entries, count reaches 11 on the
                    // eleventh and the twelfth is never looked at.
                    if (count > 10) {
                        break;
                    }
                }
            }
            String en = "";
            if (ja.length() > 0) {
                try {
                    en = f_2.a(ja.toString(), s_2.a(b));
                } catch (Exception e) {
                    // A null en is treated by TextUtils.isEmpty like "", so a failure here writes
                    // nothing, just as an empty array does.
                    en = null;
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(en)) {
                // c_2 here is the class in this package, not the com.mobile.auth.c.c_2 used in
                // b(Context, Queue). It receives the same f_2.a output form that c passes back to
                // f_2.a after calling c_2.a(Context).
                c_2.a(context, en);
            }
        } catch (Throwable throwable) {
            try {
                ExceptionProcessor.processException(throwable);
            } catch (Throwable e) {
                ExceptionProcessor.processException(e);
            }
        }
    }

    /**
     * Synchronized on the class, so two calls cannot interleave between reading c_2.a(context) and
     * the c_2.a(context, "") call that follows a successful parse.
     */
    private static synchronized Queue<String> c(Context context, List<String> currentList,
            int logLevel){
        try {
            Queue<String> queue = new ConcurrentLinkedQueue<>();
            String enCache = c_2.a(context);
            if (!TextUtils.isEmpty(enCache)) {
                String jsonStr = f_2.a(enCache, s_2.a(b));
                try {
                    JSONArray ja = new JSONArray(jsonStr);
                    int len = ja.length();
                    for (int i = 0; i < len; i++) {
                        // Indexes 0 through 10 are taken, so up to eleven parsed entries can enter
                        // the queue before the trim below.
                        if (i > 10) {
                            break;
                        }
                        // An element that is not a JSON object throws, which ends the loop and
                        // skips the c_2.a(context, "") call. Entries added before it stay in the
                        // queue.
                        JSONObject jo = ja.getJSONObject(i);
                        if (null != jo) {
                            queue.add(jo.toString());
                        }
                    }
                    c_2.a(context, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Level -1 keeps new entries whose rt is nonzero and drops those without rt. Level 0
            // keeps all new entries. Any other level adds none, so only the parsed entries go
            // forward.
            if (logLevel == -1) {
                for (String current : currentList) {
                    try {
                        JSONObject jo = new JSONObject(current);
                        int rt = jo.getInt("rt");
                        if (rt != 0) {
                            queue.add(current);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (logLevel == 0) {
                queue.addAll(currentList);
            }
            // Polling removes from the head, where the parsed entries sit ahead of the new ones.
            // For example, 8 parsed plus 5 new gives 13; three polls remove the first three parsed
            // entries, leaving 5 parsed and 5 new.
            while (queue.size() > 10) {
                queue.poll();
            }
            return queue;
        } catch (Throwable throwable) {
            try {
                ExceptionProcessor.processException(throwable);
            } catch (Throwable e) {
                ExceptionProcessor.processException(e);
            }
        }
        return null;
    }

    private static void c(Context context){
        try {
            c_2.a(context, "");
        } catch (Throwable throwable) {
            try {
                ExceptionProcessor.processException(throwable);
            } catch (Throwable e) {
                ExceptionProcessor.processException(e);
            }
        }
    }
}
