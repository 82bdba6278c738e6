/*
 * Fetches a homework paper from the server, then opens either the score report or the question
 * screen for it. start stores every argument in static fields, and finishOnLaunch picks either the
 * new-paper request or the record-paper request. Each success callback parses the reply and
 * updates paperId, then opens the next activity; if the server reports an error, it shows an alert
 * with the server's message instead. All four callbacks clear context, so start must run again
 * before another load, and a second start before a reply arrives overwrites the shared state.
 */
package app.util;

import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.bkwlivequestion.LiveBrushQuestionsActivity;
import com.prisavan.activities.bkwlivequestion.LiveScoreReportActivity;
import com.prisavan.bean.HomeworkResult;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：工具类，负责启动组卷页面
 */
public class HomeworkPaperLauncher {

    /**
     * Holds the last parsed server reply, which is passed as an extra to the question screen.
     */
    public static HomeworkResult homeworkResult;
    public static String paperId;
    /**
     * This must be a BaseApiActivity, because the alerts and finish cast it to that type. It is
     * held only from start until the request's callback runs.
     */
    public static Context context;
    public static String requestTag;
    public static String homeworkId;
    public static String taskTitle;
    /**
     * This also decides which request start sends: true loads a new paper, false loads the
     * recorded one.
     */
    public static boolean finishOnLaunch;
    public static boolean showReport;


    public static void start(Context context, String requestTag, String homeworkId, String paperId, String taskTitle, boolean finishOnLaunch, boolean showReport) {
        HomeworkPaperLauncher.context = context;
        HomeworkPaperLauncher.requestTag = requestTag;
        HomeworkPaperLauncher.homeworkId = homeworkId;
        HomeworkPaperLauncher.taskTitle = taskTitle;
        HomeworkPaperLauncher.finishOnLaunch = finishOnLaunch;
        HomeworkPaperLauncher.showReport = showReport;
        HomeworkPaperLauncher.paperId = paperId;
        if (finishOnLaunch) {
            loadNewPaper();
        } else {
            loadRecordPaper();
        }
    }


    public static void onNewPaperLoaded(String jsonString) {
        try {
            // The JSONObject is built only as a syntax check. Malformed text throws JSONException,
            // which shows the data-error alert instead of reaching Gson.
            JSONObject jsonObject = new JSONObject(jsonString);
            homeworkResult = new Gson().fromJson(jsonString, HomeworkResult.class);
            // An errcode of 0 means success, and the server's paperid then replaces the one passed
            // to start.
            if (homeworkResult.getErrcode() == 0) {
                paperId = homeworkResult.getPaperid();
                openNextActivity();
            } else {
                ((BaseApiActivity) context).showSimpleAlert("提示", homeworkResult.getErrmsg(), "知道啦", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ((BaseApiActivity) context).showSimpleAlert("提示", "试卷数据异常", "知道啦", null);
        } finally {
            // This runs after openNextActivity has already used context, and then releases the
            // activity reference.
            context = null;
        }
    }

    /**
     * A network failure only clears context; no alert is shown.
     */
    public static void onNewPaperError(VolleyError error) {
        context = null;
    }

    public static void onRecordPaperLoaded(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            homeworkResult = new Gson().fromJson(jsonString, HomeworkResult.class);
            if (homeworkResult.getErrcode() == 0) {
                paperId = homeworkResult.getPaperid();
                openNextActivity();
            } else {
                ((BaseApiActivity) context).showSimpleAlert("提示", homeworkResult.getErrmsg(), "知道啦", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ((BaseApiActivity) context).showSimpleAlert("提示", "试卷数据异常", "知道啦", null);
        } finally {
            context = null;
        }
    }

    public static void onRecordPaperError(VolleyError error) {
        context = null;
    }

    public static void loadNewPaper() {
        Map<String, String> params = new HashMap<>();
        // This requires the context set by start, because the account is loaded from it.
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("id", homeworkId);
        params.put("market", App.channelName);
        params.put("from", "androidapp");
        params.put("flag", "1");
        VolleyHttpUtil.sendPostRequest(context, requestTag, App.serverUrl + "/zy/loadnewpaper", "【随堂练习】获取新学习试卷", params,
                res -> onNewPaperLoaded(res), err -> onNewPaperError(err));
    }

    public static void loadRecordPaper() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("id", homeworkId);
        // Unlike the new-paper request, this one also sends the paperId given to start.
        params.put("paperid", paperId);
        params.put("market", App.channelName);
        params.put("from", "androidapp");
        params.put("flag", "1");
        VolleyHttpUtil.sendPostRequest(context, requestTag, App.serverUrl + "/zy/loadrecordpaper", "【随堂练习】获取答题报告或历史试卷", params,
                res -> onRecordPaperLoaded(res), err -> onRecordPaperError(err));
    }

    public static void openNextActivity() {
        // The report branch neither finishes the caller nor resets finishOnLaunch.
        if (showReport) {
            Intent intent = new Intent(context, LiveScoreReportActivity.class);
            intent.putExtra("id", homeworkId);
            intent.putExtra("mPaperId", paperId);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, LiveBrushQuestionsActivity.class);
            intent.putExtra("id", homeworkId);
            intent.putExtra("homeworkResult", homeworkResult);
            intent.putExtra("mPaperId", paperId);
            intent.putExtra("mTaskTitle", taskTitle);
            context.startActivity(intent);
            // finishOnLaunch is true only on the new-paper path, so the calling activity closes
            // once the new paper's question screen opens. The flag is then cleared on every pass
            // through this branch.
            if (finishOnLaunch) {
                ((BaseApiActivity) context).finish();
            }
            finishOnLaunch = false;
        }
    }


}
