/*
 * Runs a chained question-paper request flow for either a public class or a course, holding all of
 * its state in static fields that the Volley callbacks read. An entry point (startPublicPaper,
 * loadCoursePaper or one of their wrappers) stores the caller's activity and ids, then posts a
 * last-paper request. That handler sets paperId and lastPaperValid and calls routeAfterLastPaper,
 * which either opens the score report or posts a new-paper or record-paper request. Those handlers
 * store the HomeworkResult and call openBrushActivity. A new entry call overwrites the state that
 * any pending response will read.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.zyquestion.ZyBrushQuestionsActivity;
import com.prisavan.activities.zyquestion.ZyScoreReportActivity;
import com.prisavan.bean.HomeworkResult;
import com.prisavan.bean.LastPaperResult;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.CustomToast;

/**
 * Question-paper flow for public classes and my-course configurations:
 * asks for the last paper, then opens the score report or loads a new or
 * recorded paper and opens the brush-questions screen.
 */
public class PaperFlow {

    // ======== shared flow state ========
    public static Context context;
    /**
     * Chooses between the public-class and course endpoints in routeAfterLastPaper, and is
     * forwarded to both started screens.
     */
    public static boolean isPublicClass;          // true = public-class plan, false = my course
    /**
     * Reset to false by both entry points and by openBrushActivity; the wrappers set it after
     * their entry call. When true, routing skips the score report and openBrushActivity finishes
     * the calling activity.
     */
    public static boolean isPractice;
    /**
     * Only startBoughtCoursePaper sets this to true; it is forwarded as an extra.
     */
    public static boolean isAlreadyBought;
    /**
     * Written by both last-paper handlers. It is true only for a non-null paperid other than "0"
     * with curState "1".
     */
    public static boolean lastPaperValid;
    /**
     * Only the course path writes configureId, and only the public path writes uuid and module, so
     * each intent also carries whatever the other path last left in those fields.
     */
    public static String configureId;
    public static String courseId;
    public static String uuid;
    public static String module;
    public static String type;
    public static String headingStr;
    /**
     * A value of "0" from the last-paper response leads to a new-paper request. The new-paper and
     * record-paper handlers replace it with the paperid they return.
     */
    public static String paperId;
    /**
     * The caller's Volley tag, reused for the follow-up requests.
     */
    public static String requestTag;
    /**
     * Set by each new-paper or record-paper handler just before openBrushActivity sends it as an
     * extra.
     */
    public static HomeworkResult homeworkResult;

    // ======================================================================
    //  Public-class plan
    // ======================================================================

    /** Public-class entry point: set state, fire the last-paper request. */
    public static void startPublicPaper(Context c, String tag, String uuid, String module,
                                        String courseId, String title) {
        // Resets isAlreadyBought and isPractice here, so the wrappers assign their own values
        // after this call returns.
        isPublicClass = true;
        PaperFlow.uuid = uuid;
        PaperFlow.module = module;
        headingStr = title;
        PaperFlow.courseId = courseId;
        context = c;
        requestTag = tag;
        isAlreadyBought = false;
        isPractice = false;

        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(c).getUid());
        map.put("sessionid", App.loadAccount(c).getSessionid());
        map.put("uuid", uuid);
        // The success callback is handleLastPaper with the caller's context; a failure only shows
        // a toast.
        VolleyHttpUtil.sendPostRequest(c, tag, App.baseUrl + "/zypublicclass/getLastPaper",
                "【公开课】启明获取上次学习试卷", map,
                response -> handleLastPaper(c, response),
                error -> onPublicLastPaperError(error));
    }

    /** Public-class practice wrapper around startPublicPaper. */
    public static void startPublicPractice(Context c, String tag, String uuid, String module,
                                           String courseId, String title, boolean practice,
                                           String type) {
        // type is set before startPublicPaper runs, because that method does not touch it;
        // isPractice is set after, because that method resets it.
        PaperFlow.type = type;
        startPublicPaper(c, tag, uuid, module, courseId, title);
        isPractice = practice;
    }

    /**
     * Called by routeAfterLastPaper when paperId is "0". It reads context, requestTag, uuid and
     * module from the static state, so an entry point must have run first.
     */
    public static void loadNewPublicPaper() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uuid", uuid);
        map.put("module", module);
        VolleyHttpUtil.sendPostRequest(context, requestTag, App.baseUrl + "/zypublicclass/loadnewpaper",
                "【公开课】获取新试卷", map,
                response -> handleNewPublicPaper(response),
                error -> onNewPublicPaperError(error));
    }

    /**
     * Called when paperId is not "0" and either lastPaperValid is false or isPractice is true; the
     * stored paperId selects the paper.
     */
    public static void loadRecordPublicPaper() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("paperid", paperId);
        VolleyHttpUtil.sendPostRequest(context, requestTag, App.baseUrl + "/zypublicclass/loadrecordpaper",
                "【公开课】获取答题报告或历史试卷", map,
                response -> handleRecordPublicPaper(response),
                error -> onRecordPublicPaperError(error));
    }

    public static void handleNewPublicPaper(String response) {
        try {
            // Building a JSONObject only validates the text. A response that is not a JSON object
            // throws JSONException and shows the data-error toast before Gson runs.
            new JSONObject(response);
            homeworkResult = new Gson().fromJson(response, HomeworkResult.class);
            // A nonzero errcode shows errmsg in an alert; this needs context to be a
            // BaseApiActivity, or the cast throws.
            if (homeworkResult.getErrcode() == 0) {
                paperId = homeworkResult.getPaperid();
                openBrushActivity();
            } else {
                ((BaseApiActivity) context).showSimpleAlert("  ", homeworkResult.getErrmsg(),
                        "    知道啦    ", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.makeToast(context, "数据异常，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as handleNewPublicPaper; only the alert title and button text differ.
     */
    public static void handleRecordPublicPaper(String response) {
        try {
            new JSONObject(response);
            homeworkResult = new Gson().fromJson(response, HomeworkResult.class);
            if (homeworkResult.getErrcode() == 0) {
                paperId = homeworkResult.getPaperid();
                openBrushActivity();
            } else {
                ((BaseApiActivity) context).showSimpleAlert("提示", homeworkResult.getErrmsg(),
                        "知道啦", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.makeToast(context, "数据异常，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    // ======================================================================
    //  My course (configureId)
    // ======================================================================

    /** My-course entry point: set state, fire the last-paper request. */
    public static void loadCoursePaper(Context c, String tag, String configureId, String courseId,
                                       String title, String type) {
        // Sets the course-path state. Unlike startPublicPaper, it also stores type, which
        // loadNewCoursePaper sends.
        isPublicClass = false;
        context = c;
        PaperFlow.configureId = configureId;
        PaperFlow.courseId = courseId;
        headingStr = title;
        PaperFlow.type = type;
        requestTag = tag;
        isAlreadyBought = false;
        isPractice = false;

        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(c).getUid());
        map.put("sessionid", App.loadAccount(c).getSessionid());
        map.put("configureId", configureId);
        // The success callback is handleCourseLastPaper, so course routing goes through the same
        // routeAfterLastPaper.
        VolleyHttpUtil.sendPostRequest(c, tag, App.baseUrl + "/zyMyCourse/getLastPaper",
                "启明_我的课程_获取上次学习试卷", map,
                response -> handleCourseLastPaper(c, response),
                error -> onCourseLastPaperError(error));
    }

    /** My-course practice wrapper. */
    public static void startCoursePractice(Context c, String tag, String configureId, String courseId,
                                           String title, boolean practice, String type) {
        PaperFlow.type = type;
        loadCoursePaper(c, tag, configureId, courseId, title, type);
        // Assigned after the call because loadCoursePaper resets isPractice to false; it is read
        // only when the last-paper response is routed.
        isPractice = practice;
    }

    /** My-course already-bought paper wrapper. */
    public static void startBoughtCoursePaper(Context c, String tag, String configureId, String courseId,
                                              String title, boolean practice, String type) {
        // isPractice and isAlreadyBought are assigned after this call because loadCoursePaper
        // resets both to false; they are read only once the last-paper response is routed.
        loadCoursePaper(c, tag, configureId, courseId, title, type);
        isPractice = practice;
        PaperFlow.type = type;
        isAlreadyBought = true;
    }

    public static String randomUuid() {
        // Removes the four hyphens from the 36-character 8-4-4-4-12 UUID text by cutting around
        // positions 8, 13, 18 and 23, which leaves 32 hex characters.
        String str = UUID.randomUUID().toString();
        return str.substring(0, 8) + str.substring(9, 13) + str.substring(14, 18)
                + str.substring(19, 23) + str.substring(24);
    }

    public static void loadNewCoursePaper() {
        HashMap<String, String> map2 = new HashMap<>();
        map2.put("uid", App.loadAccount(context).getUid());
        map2.put("sessionid", App.loadAccount(context).getSessionid());
        map2.put("configureId", configureId);
        // Each new-paper request sends a new random pageid.
        map2.put("pageid", randomUuid());
        map2.put("type", type);
        VolleyHttpUtil.sendPostRequest(context, requestTag, App.baseUrl + "/zyMyCourse/loadnewpaper",
                "启明_我的课程_获取新学习试卷", map2,
                response -> handleNewCoursePaper(response),
                error -> onNewCoursePaperError(error));
    }

    /**
     * Course version of loadRecordPublicPaper, selecting the paper by the stored paperId.
     */
    public static void loadRecordCoursePaper() {
        HashMap<String, String> map2 = new HashMap<>();
        map2.put("uid", App.loadAccount(context).getUid());
        map2.put("sessionid", App.loadAccount(context).getSessionid());
        map2.put("paperid", paperId);
        VolleyHttpUtil.sendPostRequest(context, requestTag, App.baseUrl + "/zyMyCourse/loadrecordpaper",
                "启明_我的课程_获取答题报告或历史试卷", map2,
                response -> handleRecordCoursePaper(response),
                error -> onRecordCoursePaperError(error));
    }

    /**
     * With errcode 0, stores the returned paperid and opens the brush screen, just as the public
     * new-paper handler does.
     */
    public static void handleNewCoursePaper(String response) {
        try {
            new JSONObject(response);
            homeworkResult = new Gson().fromJson(response, HomeworkResult.class);
            if (homeworkResult.getErrcode() == 0) {
                paperId = homeworkResult.getPaperid();
                openBrushActivity();
            } else {
                ((BaseApiActivity) context).showSimpleAlert("提示", homeworkResult.getErrmsg(),
                        "知道啦", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.makeToast(context, "数据异常，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    public static void handleRecordCoursePaper(String response) {
        try {
            new JSONObject(response);
            homeworkResult = new Gson().fromJson(response, HomeworkResult.class);
            if (homeworkResult.getErrcode() == 0) {
                paperId = homeworkResult.getPaperid();
                openBrushActivity();
            } else {
                ((BaseApiActivity) context).showSimpleAlert("提示", homeworkResult.getErrmsg(),
                        "知道啦", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.makeToast(context, "数据异常，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    // ======================================================================
    //  Shared: last-paper decision + brush activity launch
    // ======================================================================

    public static void handleLastPaper(Context c, String response) {
        try {
            new JSONObject(response);
            // With errcode 0 the flow always continues to routeAfterLastPaper, and only the
            // validity flag changes the destination. A nonzero errcode just toasts errmsg and ends
            // the flow.
            LastPaperResult lastPaperResult = new Gson().fromJson(response, LastPaperResult.class);
            if (lastPaperResult.getErrcode() == 0) {
                // A null paperid, a paperid of "0" or a curState other than "1" leaves the flag
                // false; paperid "5" with curState "1" makes it true.
                if (lastPaperResult.getPaperid() != null
                        && !"0".equals(lastPaperResult.getPaperid())
                        && "1".equals(lastPaperResult.getCurState())) {
                    lastPaperValid = true;
                } else {
                    lastPaperValid = false;
                }
                paperId = lastPaperResult.getPaperid();
                routeAfterLastPaper();
            } else {
                CustomToast.makeToast(c, lastPaperResult.getErrmsg(), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.makeToast(c, "数据异常，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The course-path callback, doing the same steps as handleLastPaper.
     */
    public static void handleCourseLastPaper(Context c, String response) {
        try {
            new JSONObject(response);
            LastPaperResult lastPaperResult = new Gson().fromJson(response, LastPaperResult.class);
            if (lastPaperResult.getErrcode() == 0) {
                if (lastPaperResult.getPaperid() != null
                        && !"0".equals(lastPaperResult.getPaperid())
                        && "1".equals(lastPaperResult.getCurState())) {
                    lastPaperValid = true;
                } else {
                    lastPaperValid = false;
                }
                paperId = lastPaperResult.getPaperid();
                routeAfterLastPaper();
            } else {
                CustomToast.makeToast(c, lastPaperResult.getErrmsg(), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.makeToast(c, "数据异常，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    public static void routeAfterLastPaper() {
        // Practice mode skips the report even when a valid paper exists. Otherwise, paperId "0"
        // asks for a new paper, and any other value, including a paper whose curState is not "1",
        // reloads the recorded one.
        if (lastPaperValid && !isPractice) {
            // A paper was already generated -> show the score report
            Intent intent = new Intent(context, ZyScoreReportActivity.class);
            // The report screen receives paperId under the key "pageId".
            intent.putExtra("pageId", paperId);
            intent.putExtra("headingStr", headingStr);
            intent.putExtra("isPublicClass", isPublicClass);
            intent.putExtra("configureId", configureId);
            intent.putExtra("courseId", courseId);
            intent.putExtra("uuid", uuid);
            intent.putExtra("module", module);
            intent.putExtra("isAlreadyBought", isAlreadyBought);
            intent.putExtra("type", type);
            context.startActivity(intent);
        } else if (isPublicClass) {
            if ("0".equals(paperId)) {
                loadNewPublicPaper();
            } else {
                loadRecordPublicPaper();
            }
        } else {
            if ("0".equals(paperId)) {
                loadNewCoursePaper();
            } else {
                loadRecordCoursePaper();
            }
        }
    }

    /**
     * Forwards the whole flow state, including the HomeworkResult, as intent extras. Renaming a
     * key changes the extra name the started screen receives.
     */
    public static void openBrushActivity() {
        Intent intent = new Intent(context, ZyBrushQuestionsActivity.class);
        intent.putExtra("configureId", configureId);
        intent.putExtra("headingStr", headingStr);
        intent.putExtra("courseId", courseId);
        intent.putExtra("isPublicClass", isPublicClass);
        intent.putExtra("uuid", uuid);
        intent.putExtra("module", module);
        intent.putExtra("isPractice", isPractice);
        intent.putExtra("homeworkResult", homeworkResult);
        intent.putExtra("pageId", paperId);
        intent.putExtra("isAlreadyBought", isAlreadyBought);
        intent.putExtra("type", type);
        context.startActivity(intent);
        // In practice mode the calling activity is finished after the launch. This also needs
        // context to be a BaseApiActivity.
        if (isPractice) {
            ((BaseApiActivity) context).finish();
        }
        // Cleared after every launch, so later routing sees false unless a wrapper sets it again.
        isPractice = false;
    }

    // ======================================================================
    //  Error sinks
    // ======================================================================
    public static void onPublicLastPaperError(VolleyError error) {
        // Each error sink ignores the VolleyError and shows the same network toast on the stored
        // context.
        CustomToast.makeToast(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * Network errors are reported to the user with a toast.
     */
    public static void onNewPublicPaperError(VolleyError error) {
        CustomToast.makeToast(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    public static void onRecordPublicPaperError(VolleyError error) {
        CustomToast.makeToast(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    public static void onCourseLastPaperError(VolleyError error) {
        CustomToast.makeToast(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    public static void onNewCoursePaperError(VolleyError error) {
        CustomToast.makeToast(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    public static void onRecordCoursePaperError(VolleyError error) {
        CustomToast.makeToast(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}
