/*
 * Loads chapter lists for a study mode picked by the learnType string and, once a chapter is
 * chosen, fetches a question paper and opens QuestionActNew. Each load method builds a POST_FORM
 * ApiRequest from the App account and course and sends it through CloudApiClient to one of the
 * ApiCallback fields. Those callbacks parse the JSON reply and pass a list to the UnitListCallback
 * held in listener. onUnitChosen stores the chosen Unit, asks for the last paper, and
 * lastPaperCallback then loads either a new paper or, after a dialog, the recorded one. listener,
 * currentUnit and learnType are shared, so each reply is handled with the values they hold when it
 * arrives.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.Rules;
import com.prisavan.bean.Knowledge;
import com.prisavan.bean.TestPaperNew;
import cn.talnono.domain.Unit;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.DoExerciseAct;
import cn.talnono.questionnew.QuestionActNew;
import cn.talnono.view.BaseDialog;
import cn.talnono.view.LoadingDialog;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.net.CloudApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 章节列表加载工具类
 * <p>
 * 职责：
 * 1. 根据不同的学习类型（学习模式）加载相应的章节列表
 * 2. 处理章节选择后的逻辑，如检查题库中是否有题目、加载试卷等
 */
public class UnitListLoader {
    /**
     * Log tag passed to Logger when a chosen chapter has no questions.
     */
    private final String TAG = UnitListLoader.class.getSimpleName();
    /**
     * Set only by onUnitChosen and read by every paper loader to build the unitid parameter. The
     * paper requests therefore depend on onUnitChosen having run first.
     */
    private Unit currentUnit;
    private BaseActivity activity;
    private Context context;
    /**
     * Replaced by each public load method. Replies from any list request go to whichever listener
     * was stored last, so two overlapping loads both report to the second caller.
     */
    private UnitListCallback listener;
    /**
     * Fixed at construction and sent as the "type" parameter. It is also compared against "7",
     * "12", "31" and "293" to choose endpoints and extra parameters.
     */
    private String learnType;

    //load dialog
    private LoadingDialog loadingDialog;


    /**
     * The context is cast to BaseActivity, so a plain Context or any other Activity fails here
     * with ClassCastException. The same object is kept both as activity and as context.
     */
    public UnitListLoader(Context context, String learnType) {
        activity = (BaseActivity) context;
        this.context = context;
        this.learnType = learnType;
    }

    /**
     * 显示加载对话框
     * @param cancelable dialog打开后，返回键是否可用
     */
    private void showDialog(String msg, boolean cancelable) {
        // Skips showing a dialog on an activity that is closing. context must be an Activity for
        // this cast to work, which the constructor's cast already guarantees.
        if (((Activity) context).isFinishing())
            return;
        // Created lazily and reused, so later calls only change the message and the cancelable
        // flag.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.newInstance(context);
        }

        // An empty or null message leaves whatever text the dialog last showed.
        if (!TextUtils.isEmpty(msg)) {
            loadingDialog.setMessage(msg);
        }

        if (loadingDialog == null)
            return;

        loadingDialog.show();
        // Applied after show, so the flag set by the most recent caller is the one in force.
        loadingDialog.setCancelable(cancelable);
    }

    private void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shared by the onFailure of every list and last-paper callback. It closes both kinds of
     * loading UI before the network message is posted to the activity's messageHandler.
     */
    private void notifyRequestFailed() {
        dismissDialog();
        activity.dismissLoading();
        activity.messageHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.showMessage("网络连接失败，请稍后重试");
            }
        });
    }

    // 加载章节列表
    public void loadUnits(UnitListCallback _listener) {
        // Stored before the request goes out, so unitCallback and collectUnitCallback find it when
        // the reply arrives.
        listener = _listener;
        activity.showLoading(true);
        // The listener receives a List whose element type depends on the branch: Unit objects from
        // every branch here, while Knowledge objects come only from loadSubNodes.
        dispatchUnitRequest();
    }

    //分发章节列表的接口
    private void dispatchUnitRequest() {
        // "7" and "12" go to the study-center list endpoints through CloudApiClient, which
        // send "courseId" spelled with a capital I. Every other type uses /getunit_v2 with the
        // shared base parameters.
        if (TextUtils.equals("7", learnType)) {
            loadWrongUnits();
        } else if (TextUtils.equals("12", learnType)) {
            loadCollectUnits();
        } else {
            new ApiRequest(HttpMethod.POST_FORM, "/getunit_v2");
            ApiRequest request = buildBaseRequest("/getunit_v2");
            // Only this endpoint gets the "from" field on top of buildBaseRequest's fields.
            request.addParam("from", "androidapp", ParamPosition.BODY, false);
            CloudApiClient.getInstance().sendRequest(request, unitCallback);
        }
    }

    //获取收藏的题列表
    private void loadCollectUnits() {
        // Built by hand rather than with buildBaseRequest, so it carries "courseId" and "market"
        // but no "type" or "videosource".
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/myStudyCenter/findCollectUnitList");
        request.addParam("sessionid", App.getAccount(activity).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(activity).getUid(), ParamPosition.BODY, false);
        request.addParam("courseId", String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);
        try {
            // Reads an int from the app's manifest meta-data. Only NameNotFoundException is
            // caught, and when it is thrown the request is sent without a market field.
            request.addParam("market", String.valueOf(activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("BANGKAO_CHANNEL")), ParamPosition.BODY, false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The reply is parsed from its "list" array into Unit objects with title, id and quecount.
        CloudApiClient.getInstance().sendRequest(request, collectUnitCallback);
    }

    //获取错题列表
    private void loadWrongUnits() {
        // Same fields as loadCollectUnits and sent to a different endpoint.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/myStudyCenter/findWrongUnitList");
        request.addParam("sessionid", App.getAccount(activity).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(activity).getUid(), ParamPosition.BODY, false);
        request.addParam("courseId", String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);
        try {
            request.addParam("market", String.valueOf(activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("BANGKAO_CHANNEL")), ParamPosition.BODY, false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Shares collectUnitCallback with loadCollectUnits, so both replies must carry the same
        // "list" layout.
        CloudApiClient.getInstance().sendRequest(request, collectUnitCallback);
    }

    //获取已做章节列表
    public void loadLearnedUnits(UnitListCallback _listener) {
        // Replaces the listener used by every other list callback as well.
        listener = _listener;
        activity.showLoading(true);
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/study/getUnitlist");
        request.addParam("sessionid", App.getAccount(activity).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(activity).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);
        // The type is fixed to "6" here and does not use learnType. The course field is "courseid"
        // in lower case.
        request.addParam("type", "6", ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, learnedUnitCallback);
    }


    //获取二级章节列表
    public void loadSubNodes(UnitListCallback _listener) {
        // The reply holds Knowledge objects, not Unit objects, so the listener must handle both
        // element types.
        listener = _listener;
        activity.showLoading(false);
        new ApiRequest(HttpMethod.POST_FORM, "/getsonnodelist");
        // Uses only buildBaseRequest's fields, which include learnType as "type".
        ApiRequest request = buildBaseRequest("/getsonnodelist");
        CloudApiClient.getInstance().sendRequest(request, subNodeCallback);
    }

    /**
     * 选择章节后的处理入口
     */
    public void onUnitChosen(int position, Unit unit, Unit _currentUnit) {
        // This loading view is closed in lastPaperCallback.onResponse or in notifyRequestFailed.
        activity.showLoading(false);
        // Kept both globally in App and locally in currentUnit, and the paper requests read
        // currentUnit.
        App.getInstance().unit = unit;
        currentUnit = unit;
        // Only an exact zero stops the flow here. A Unit built by collectUnitCallback with a
        // missing quecount holds -1 and goes on to the paper request.
        if (currentUnit.getQuecount() == 0) {
            Logger.info(TAG, "题目列表为空");
            activity.showMessage("您查找的题目列表为空");
        } else {
            // "293" uses the /study endpoints through CloudApiClient. Other types use the
            // older endpoints, and each path keeps to its own endpoints until the paper opens.
            if (TextUtils.equals("293", learnType)) {
                loadLastPaper();
            } else {
                loadLastPaperLegacy();
            }
        }
    }

    /**
     * 新的请求上次做题的接口
     */
    private void loadLastPaper() {
        // Sends "courseid" in lower case and "market", but not "videosource".
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/study/getLastPaper");
        request.addParam("sessionid", App.getAccount(activity).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(activity).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);
        request.addParam("type", learnType, ParamPosition.BODY, false);
        // The unitid value is computed by Rules.Checks from learnType and the chosen unit, and
        // loadRecordPaper and loadNewPaper send the same value.
        request.addParam("unitid", Rules.Checks.getUnitIdOrDefault(learnType,currentUnit), ParamPosition.BODY, false);
        /**
         * 投放渠道
         */
        try {
            request.addParam("market", String.valueOf(activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("BANGKAO_CHANNEL")), ParamPosition.BODY, false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The reply decides between loadNewPaper and loadRecordPaper for this "293" path.
        CloudApiClient.getInstance().sendRequest(request, lastPaperCallback);
    }

    /**
     * 之前的请求上次做题的接口
     */
    private void loadLastPaperLegacy() {
        new ApiRequest(HttpMethod.POST_FORM, "/getlastpaper");
        // Shares lastPaperCallback with loadLastPaper. learnType there sends the reply on to the
        // /loadnewpaper or /loadrecordpaper endpoints.
        ApiRequest request = buildBaseRequest("/getlastpaper");
        request.addParam("unitid", Rules.Checks.getUnitIdOrDefault(learnType,currentUnit), ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, lastPaperCallback);
    }

    /**
     * 加载试卷中历史做过试卷的题库
     */
    private void loadRecordPaper(String paperid) {
        // Unlike loadRecordPaperById, this method shows no LoadingDialog, although
        // recordPaperCallback still calls dismissDialog.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/study/loadrecordpaper");
        request.addParam("sessionid", App.getAccount(activity).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(activity).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);
        request.addParam("type", learnType, ParamPosition.BODY, false);
        request.addParam("unitid", Rules.Checks.getUnitIdOrDefault(learnType,currentUnit), ParamPosition.BODY, false);
        // The paperid comes from the lastPaperCallback reply, passed on when the user confirms the
        // resume dialog.
        request.addParam("paperid", paperid, ParamPosition.BODY, false);
        /**
         * 投放渠道
         */
        try {
            request.addParam("market", String.valueOf(activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("BANGKAO_CHANNEL")), ParamPosition.BODY, false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // recordPaperCallback puts the parsed paper into App.testPaper and opens the question
        // screen when it holds questions.
        CloudApiClient.getInstance().sendRequest(request, recordPaperCallback);
    }

    /**
     * 加载新试卷接口
     */
    private void loadNewPaper() {
        // Reached for "293" when the last paper id is "0" or when the resume dialog is cancelled.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/study/loadnewpaper");
        request.addParam("sessionid", App.getAccount(activity).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(activity).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);
        request.addParam("type", learnType, ParamPosition.BODY, false);
        request.addParam("unitid", Rules.Checks.getUnitIdOrDefault(learnType,currentUnit), ParamPosition.BODY, false);
        /**
         * 投放渠道
         */
        try {
            request.addParam("market", String.valueOf(activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("BANGKAO_CHANNEL")), ParamPosition.BODY, false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // On failure newPaperCallback only closes the dialog and shows no message.
        CloudApiClient.getInstance().sendRequest(request, newPaperCallback);
    }

    /**
     * Shared fields for the older CloudApiClient endpoints. The parameter is "courseid" in lower case,
     * and "videosource" is always "aly".
     */
    private ApiRequest buildBaseRequest(String url) {
        // Every caller adds its own unitid, paperid or other fields after this.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, url);
        request.addParam("sessionid",App.getAccount(activity).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid",App.getAccount(activity).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);
        request.addParam("type",learnType,ParamPosition.BODY, false);
        request.addParam("videosource","aly",ParamPosition.BODY, false);
        return request;
    }

    /**
     * 获取个人定制题库
     */
    private void loadNewPaperCustom() {
        new ApiRequest(HttpMethod.POST_FORM, "/loadnewpaper");
        // Reached from lastPaperCallback for every learnType other than "293".
        ApiRequest request = buildBaseRequest("/loadnewpaper");
        // Not cancelable, so the back key cannot close it while the request runs. newPaperCallback
        // closes it on both response and failure.
        showDialog("正在为您私人定制题库",false);

        // The static DoExerciseAct.learnMode is read at request time. Value 1 sends isorder "1",
        // and any other value, such as 0 or 2, sends "0".
        if (TextUtils.equals(learnType, "31")) {
            if (DoExerciseAct.learnMode != 1) {
                request.addParam("isorder", "0", ParamPosition.BODY, false);
            } else {
                request.addParam("isorder", "1", ParamPosition.BODY, false);
            }
        }
        request.addParam("unitid", Rules.Checks.getUnitIdOrDefault(learnType,currentUnit), ParamPosition.BODY, false);
        // Only learnType "7" gets questionnumber "0".
        if(TextUtils.equals(learnType,"7")) {
            request.addParam("questionnumber", "0", ParamPosition.BODY, false);
        }
        CloudApiClient.getInstance().sendRequest(request, newPaperCallback);
    }

    /**
     * 加载试卷中历史做过的试卷的题库
     *
     * @param paperId
     */
    private void loadRecordPaperById(String paperId) {
        new ApiRequest(HttpMethod.POST_FORM, "/loadrecordpaper");
        // Reached when the user confirms the resume dialog for a type other than "293".
        ApiRequest request = buildBaseRequest("/loadrecordpaper");
        request.addParam("paperid", paperId, ParamPosition.BODY, false);
        request.addParam("unitid", Rules.Checks.getUnitIdOrDefault(learnType,currentUnit), ParamPosition.BODY, false);
        // Shown after the parameters are added but before the send, so the dialog is already open
        // when the callback can close it.
        showDialog("正在为您私人定制题库",false);
        CloudApiClient.getInstance().sendRequest(request, recordPaperCallback);
    }

    /**
     * onFailure closes this class's LoadingDialog and the activity's loading view started by
     * showLoading, and shows a message. The listener is not called on failure.
     */
    private ApiCallback collectUnitCallback = new ApiCallback() {

        // Used by both loadCollectUnits and loadWrongUnits.
        @Override
        public void onFailure(ApiRequest arg0, Exception arg1) {
            notifyRequestFailed();
        }

        @Override
        public void onResponse(ApiRequest request, ApiResponse response) {
            // Closed before parsing, so a parse error still leaves the activity's loading view
            // closed.
            activity.dismissLoading();
            try {
                String retjson = CloudApiClient.readResponse(response, request);
                // The reply is URL-decoded before JSON parsing, so any "+" in the text becomes a
                // space.
                retjson = URLDecoder.decode(retjson, "utf-8");
                JSONObject resultObj = new JSONObject(retjson);
                // Read with opt methods, so a missing errcode reads as 0 and a missing errmsg as
                // an empty string. The list is still parsed whatever errcode says.
                int errcode = resultObj.optInt("errcode");
                String errmsg = resultObj.optString("errmsg");
                List<Object> datas = new ArrayList<>();
                // When "list" is absent the listener still gets an empty list with errcode and
                // errmsg.
                JSONArray unitArray = resultObj.optJSONArray("list");
                if (unitArray != null) {
                    int len = unitArray.length();
                    datas.clear();
                    for (int i = 0; i < len; ++i) {
                        JSONObject _unit = unitArray.optJSONObject(i);
                        // Stays -1 when quecount is missing or not a number. Example:
                        // {"quecount":0} is dropped, while an entry with no quecount is kept with
                        // -1.
                        int quecount = -1;
                        try {
                            quecount = _unit.getInt("quecount");
                        } catch (JSONException e) {

                        }
                        if (quecount != 0) {
                            Unit _u = new Unit();
                            _u.setTitle(_unit.optString("title"));
                            // Here the id comes from the "id" key, while learnedUnitCallback reads
                            // "unitid".
                            _u.setUnitid(_unit.optInt("id"));
                            _u.setQuecount(quecount);
                            datas.add(_u);
                        }
                    }
                }
                // A null listener means the parsed list is dropped without any message.
                if (listener != null)
                    listener.onUnitsLoaded(datas, errcode, errmsg);
            } catch (Exception ex) {
                // Any exception while reading, decoding or parsing replaces the list with the
                // unknown_json message, and the listener is not called.
                activity.dismissLoading();
                activity.messageHandler.post(new Runnable() {
                    public void run() {
                        activity.showMessageRes(R.string.unknown_json);
                    }
                });
                ex.printStackTrace();
            }

        }
    };
    /**
     * Serves loadLearnedUnits. Beyond the title, id and accuracy, it builds a display string for
     * each unit from its start and end times.
     */
    private ApiCallback learnedUnitCallback = new ApiCallback() {

        @Override
        public void onFailure(ApiRequest arg0, Exception arg1) {
            notifyRequestFailed();
        }

        @Override
        public void onResponse(ApiRequest request, ApiResponse response) {
            activity.dismissLoading();
            try {
                String retjson = CloudApiClient.readResponse(response, request);
                retjson = URLDecoder.decode(retjson, "utf-8");
                JSONObject resultObj = new JSONObject(retjson);
                int errcode = resultObj.optInt("errcode");
                String errmsg = resultObj.optString("errmsg");
                List<Object> datas = new ArrayList<>();

                // This endpoint returns its units under "unitlist".
                JSONArray unitArray = resultObj.optJSONArray("unitlist");
                if (unitArray != null) {
                    int len = unitArray.length();
                    datas.clear();
                    for (int i = 0; i < len; ++i) {
                        JSONObject _unit = unitArray.optJSONObject(i);
                        int quecount = -1;
                        try {
                            quecount = _unit.getInt("quecount");
                        } catch (JSONException e) {

                        }
                        if (quecount != 0) {
                            Unit _u = new Unit();
                            _u.setTitle(_unit.optString("title"));
                            _u.setUnitid(_unit.optInt("unitid"));
                            // accuracy is stored as a string in the unit's score.
                            _u.setScore(_unit.optString("accuracy"));

                            // The pattern reads only the date part. The time part is cut from the
                            // raw string further down.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            Date date_start = null;
                            Date date_end = null;
                            try {
                                date_start = format.parse(_unit.optString("starttime"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // If parsing failed, date_start is still null here, and only this
                            // unit is skipped.
                            if (date_start == null)
                                continue;
                            Calendar cal_start = Calendar.getInstance();
                            cal_start.setTime(date_start);
                            int day_start = cal_start.get(Calendar.DAY_OF_MONTH);
                            // Calendar.MONTH counts from 0, so adding 1 turns January's 0 into 1.
                            int month_start = cal_start.get(Calendar.MONTH) + 1;

                            try {
                                date_end = format.parse(_unit.optString("endtime"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (date_end == null)
                                continue;
                            Calendar cal_end = Calendar.getInstance();
                            cal_end.setTime(date_end);
                            int day_end = cal_end.get(Calendar.DAY_OF_MONTH);
                            int month_end = cal_end.get(Calendar.MONTH) + 1;
                            // substring(11, length - 3) takes the HH:mm part of a "yyyy-MM-dd
                            // HH:mm:ss" value, so the string reads M月D日HH:mm至M月D日HH:mm. A value
                            // shorter than 14 characters throws here, the outer catch shows
                            // unknown_json and no list is delivered.
                            String unittime = month_start + "月" + day_start
                                    + "日"
                                    + _unit.optString("starttime").substring(11, _unit.optString("starttime").length() - 3)
                                    + "至" + month_end + "月" + day_end
                                    + "日"
                                    + _unit.optString("endtime").substring(11, _unit.optString("endtime").length() - 3);

                            _u.setUnittime(unittime);
                            datas.add(_u);
                        }
                    }
                }
                // Units skipped over their dates do not appear, so the list can be shorter than
                // "unitlist".
                if (listener != null)
                    listener.onUnitsLoaded(datas, errcode, errmsg);
            } catch (Exception ex) {
                activity.dismissLoading();
                activity.messageHandler.post(new Runnable() {
                    public void run() {
                        activity.showMessageRes(R.string.unknown_json);
                    }
                });
                ex.printStackTrace();
            }

        }
    };

    /**
     * Serves loadUnits for the types that use /getunit_v2. Each kept entry is turned into a Unit
     * by Gson from the whole JSON object.
     */
    private ApiCallback unitCallback = new ApiCallback() {
        @Override
        public void onFailure(ApiRequest arg0, Exception arg1) {
            notifyRequestFailed();
        }

        @Override
        public void onResponse(ApiRequest request, ApiResponse response) {
            activity.dismissLoading();

            try {
                String retjson = CloudApiClient.readResponse(response, request);
                retjson = URLDecoder.decode(retjson, "utf-8");
                JSONObject resultObj = new JSONObject(retjson);
                int errcode = resultObj.optInt("errcode");
                String errmsg = resultObj.optString("errmsg");
                List<Object> datas = new ArrayList<>();
                // This endpoint returns its units under "val".
                JSONArray unitArray = resultObj.optJSONArray("val");
                if (unitArray != null) {
                    int len = unitArray.length();
                    datas.clear();
                    for (int i = 0; i < len; ++i) {
                        JSONObject _unit = unitArray.optJSONObject(i);
                        int quecount = -1;
                        try {
                            quecount = _unit.getInt("quecount");
                        } catch (JSONException e) {

                        }
                        if (quecount != 0) {
                            // Gson fills the Unit fields whose names match keys in the object, so
                            // the mapping depends on Unit's field names.
                            datas.add(new Gson().fromJson(_unit.toString(), Unit.class));
                        }
                    }
                }
                if (listener != null)
                    listener.onUnitsLoaded(datas, errcode, errmsg);
            } catch (Exception ex) {
                activity.dismissLoading();
                activity.messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.showMessageRes(R.string.unknown_json);
                    }
                });
                ex.printStackTrace();
            }
        }
    };

    /**
     * Serves loadSubNodes. Only an errcode of 0 reaches the node list parsing.
     */
    private ApiCallback subNodeCallback = new ApiCallback() {
        @Override
        public void onFailure(ApiRequest apiRequest, Exception e) {
            notifyRequestFailed();
        }

        @Override
        public void onResponse(ApiRequest request, ApiResponse response) {
            activity.dismissLoading();
            try {
                // Unlike the three chapter callbacks above, this reply is parsed without
                // URL-decoding.
                String retjson = CloudApiClient.readResponse(response, request);
                JSONObject resultObj = new JSONObject(retjson);
                int errcode = resultObj.optInt("errcode");
                final String errmsg = resultObj.optString("errmsg");
                // On a nonzero errcode the listener gets an empty list with errcode and errmsg, and
                // errmsg is shown.
                if (errcode == 0) {
                    List<Object> datas = new ArrayList<Object>();
                    datas.clear();
                    // getJSONArray throws when "list" is missing. The catch then shows
                    // unknown_json and the listener is not called.
                    JSONArray unitArray = resultObj.getJSONArray("list");
                    for (int i = 0; i < unitArray.length(); i++) {
                        String _json = unitArray.optJSONObject(i).toString();
                        // Each node object is turned into Knowledge by Gson from its full JSON.
                        if (unitArray.optJSONObject(i).optString("NodeId") != null) {
                            // 课程1475不显示“本书涉及的法规”节点
                            if (App.getInstance().course.getCourseId() == 1475) {
                                if (!unitArray.optJSONObject(i).optString("NodeName").equals("本书涉及的法规"))
                                    datas.add(new Gson().fromJson(_json, Knowledge.class));
                            } else
                                datas.add(new Gson().fromJson(_json, Knowledge.class));
                        }
                    }
                    // errcode is 0 on this path, so the listener always receives 0 here.
                    if (listener != null)
                        listener.onUnitsLoaded(datas, errcode, errmsg);
                } else {
                    // The listener is called before the message is posted, so it sees the empty
                    // result before the user sees errmsg.
                    if (listener != null)
                        listener.onUnitsLoaded(new ArrayList<Object>(), errcode, errmsg);
                    activity.messageHandler.post(new Runnable() {
                        public void run() {
                            activity.showMessage(errmsg);
                        }
                    });
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                activity.messageHandler.post(new Runnable() {
                    public void run() {
                        activity.showMessageRes(R.string.unknown_json);
                    }
                });
            }
        }
    };
    /**
     * Shared by loadLastPaper and loadLastPaperLegacy. It decides whether the chosen chapter
     * starts a new paper or offers to resume the previous one.
     */
    private ApiCallback lastPaperCallback = new ApiCallback() {
        @Override
        public void onFailure(ApiRequest arg0, Exception arg1) {
            notifyRequestFailed();
        }

        @Override
        public void onResponse(ApiRequest request, ApiResponse response) {
            // Closes the loading view started in onUnitChosen. Later steps use their own
            // LoadingDialog, or none.
            activity.dismissLoading();
            try {
                String retjson = CloudApiClient.readResponse(response, request);
                JSONObject resultObj = new JSONObject(retjson);
                final String errmsg = resultObj.optString("errmsg");
                final int errcode = resultObj.optInt("errcode");
                // A missing errcode reads as 0, so such a reply is treated as a success.
                if (errcode == 0) {
                    final String paperid = resultObj.optString("paperid");
                    // A paperid of "0" leads straight to a new paper with no dialog. A missing
                    // paperid reads as an empty string and goes to the branch below.
                    if (paperid.equals("0")) {
                        activity.messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The new-paper request is posted to messageHandler, and learnType
                                // picks the /study endpoint or the older one.
                                if(TextUtils.equals("293",learnType)) {
                                    loadNewPaper();
                                } else {
                                    loadNewPaperCustom();
                                }
                            }

                        });
                    } else {
                        // When AppUtils.shouldSkipPrompt() is true, nothing more happens for
                        // an existing paper. No dialog is shown and neither a record nor a new
                        // paper is loaded.
                        if (AppUtils.shouldSkipPrompt())
                            return;
                        // Resources are read now so the posted Runnable can build the dialog's
                        // title and button texts.
                        final Resources resources = activity.getResources();
                        activity.messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.showAlertDialogCancelable(resources
                                                .getString(R.string.app_alert),
                                        "是否导入最近一次的学习记录？",
                                        resources.getString(R.string.app_confirm),
                                        new BaseDialog.ButtonCallback() {

                                            @Override
                                            public void onButtonClick(int which,
                                                                      View v) {
                                                // Confirm resumes the earlier paper by its id. Type
                                                // "293" uses the /study endpoint through
                                                // CloudApiClient, and the other types use
                                                // /loadrecordpaper through CloudApiClient. Both end in
                                                // recordPaperCallback.
                                                if (TextUtils.equals("293",learnType)) {
                                                    loadRecordPaper(paperid);
                                                } else {
                                                    loadRecordPaperById(paperid);
                                                }
                                            }
                                        },
                                        resources.getString(R.string.app_cancel),
                                        new BaseDialog.ButtonCallback() {
                                            @Override
                                            public void onButtonClick(int which,
                                                                      View v) {
                                                // Cancel does not dismiss the choice. It starts a
                                                // new paper on the same endpoint family as confirm
                                                // would have used.
                                                if (TextUtils.equals("293",learnType)) {
                                                    loadNewPaper();
                                                } else {
                                                    loadNewPaperCustom();
                                                }
                                            }
                                        }, true);
                            }

                        });
                    }


                } else {
                    // Only the "293" path maps specific errcodes to purchase dialogs. Every other
                    // type just shows errmsg.
                    activity.messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.equals("293", learnType)) {
                                if (errcode == 10004) {
                                    int type = -1;
                                    // Inside this branch learnType is already "293", so type is
                                    // always 4 here.
                                    if (TextUtils.equals(learnType, "6") || TextUtils.equals(learnType, "293")) {
                                        type = 4;
                                    }
                                    // The course object, the type value and the message and button
                                    // texts are passed to the activity's showBuyDialog.
                                    activity.showBuyDialog(App.getInstance().course, type, " 您购买的班型没有此功能，建议您升级班型", "马上升级", "下次再说");

                                } else if (errcode == 20001) {// 课程已过期
                                    activity.showBuyDialog(App.getInstance().course, 99, "您的课程已过期！", "申请重学", "取消");
                                } else {
                                    activity.showMessage(errmsg);
                                }
                            } else {
                                activity.showMessage(errmsg);
                            }
                        }

                    });

                }

            } catch (Exception ex) {
                ex.printStackTrace();
                activity.messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.showMessageRes(R.string.unknown_json);
                    }
                });
            }

        }
    };
    /**
     * Shared by loadNewPaper and loadNewPaperCustom. It opens the question screen when the reply
     * holds at least one question.
     */
    private ApiCallback newPaperCallback = new ApiCallback() {

        @Override
        public void onFailure(ApiRequest arg0, Exception arg1) {
            // Closes only this class's LoadingDialog and shows no message. loadNewPaper opens no
            // such dialog, so for "293" a failure shows nothing at all.
            dismissDialog();
        }

        @Override
        public void onResponse(ApiRequest arg0, ApiResponse response) {
            dismissDialog();
            try {
                final String retjson = CloudApiClient.readResponse(response, arg0);
                JSONObject json = new JSONObject(retjson);
                final String errmsg = json.optString("errmsg");
                App app = App.getInstance();
                // Overwrites any previous paper in App, even when parsing yields null or no
                // questions.
                app.testPaper = TestPaperNew.parse(json);
                // The question screen opens only for a non-null paper with at least one question.
                // Otherwise the server's errmsg is shown, which may be empty.
                if (app.testPaper != null && app.testPaper.getQuestionList().size() > 0) {
                    Intent intent = new Intent(activity,
                            QuestionActNew.class);
                    intent.putExtra("isAnalysisMode", false);
                    // QuestionActNew receives learnType and analysis mode off, and reads the paper
                    // from App.testPaper.
                    intent.putExtra("learnType", learnType);
                    activity.startActivity(intent);
                } else {
                    activity.messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.showMessage(errmsg);
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                activity.messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.showMessageRes(R.string.unknown_json);
                    }
                });
            }
        }
    };

    /**
     * Shared by loadRecordPaper and loadRecordPaperById, and it differs from newPaperCallback only
     * in its errcode 40051 step.
     */
    private ApiCallback recordPaperCallback = new ApiCallback() {

        @Override
        public void onFailure(ApiRequest arg0, Exception arg1) {
            // As in newPaperCallback, a failure only closes the dialog and shows no message.
            dismissDialog();
        }

        @Override
        public void onResponse(ApiRequest arg0, ApiResponse response) {
            dismissDialog();
            try {
                final String retjson = CloudApiClient.readResponse(response, arg0);

                JSONObject json = new JSONObject(retjson);
                final int errcode = json.optInt("errcode");
                final String errmsg = json.optString("errmsg");
                // For errcode 40051 the activity gets the account's current session id. Parsing
                // then goes on, and the question screen opens only if the reply still holds
                // questions.
                if (40051 == errcode) {
                    activity.setSessionId(App.getAccount(activity).getSessionid());
                }
                App app = App.getInstance();
                // Replaces App.testPaper with whatever the recorded-paper reply parses to.
                app.testPaper = TestPaperNew.parse(json);
                if (app.testPaper != null && app.testPaper.getQuestionList().size() > 0) {
                    Intent intent = new Intent(activity,QuestionActNew.class);
                    intent.putExtra("isAnalysisMode", false);
                    intent.putExtra("learnType", learnType);
                    activity.startActivity(intent);
                } else {
                    activity.messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.showMessage(errmsg);
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                activity.messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.showMessageRes(R.string.unknown_json);
                    }
                });
            }
        }
    };

    /**
     * Receives the parsed list, the errcode and the errmsg. Elements are Unit objects from the
     * chapter loads and Knowledge objects from loadSubNodes. It is not called on network failure,
     * and for most callbacks not on a parse error either.
     */
    public interface UnitListCallback {
        void onUnitsLoaded(List<Object> units, int errcode, String errmsg);
    }
}
