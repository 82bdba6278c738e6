/*
 * Reports study time for a course on a timer: each tick posts the seconds, course id and course
 * type to the study/setremainder endpoint, and the response listener reacts to two error codes.
 * errcode 10004 stops the timer and shows a dialog that either opens the VIP course page or leaves
 * the screen. errcode 20004 shows a dialog that either opens the login-mode screen or finishes the
 * activity. The owning activity supplies the account, hosts the dialogs and starts the new
 * screens, and the timer runs between start() and cancel().
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import cn.talnono.R;

import com.android.volley.Response;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.loginandregister.ChooseLoginModeActivity;

import java.util.HashMap;
import java.util.Map;

import app.dialog.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.BaseDialog;
import app.ui.TextDialogBuilder;

public class CountdownTimer extends BaseRequest2 {
    public String courseType;
    public String courseId;
    public boolean studying;
    public CustomDialog loginDialog = null;
    public TextDialogBuilder buyCourseDialog;
    public Context context;
    /**
     * Holds the listener most recently built by createListener; each call to it builds a new one.
     */
    public Response.Listener<String> listener;

    public CountdownTimer(BaseApiActivity activity, String courseType, HomeSelectCourse.CourseListBean course) {
        super(activity);
        this.courseType = courseType;
        // The bean is read once, here; setCourse replaces the id later.
        this.courseId = course.getId();
        context = activity;
    }

    public CountdownTimer(BaseApiActivity activity, String courseType, String courseId) {
        super(activity);
        this.courseType = courseType;
        this.courseId = courseId;
        context = activity;
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void onTick() {
        // periodMillis is in milliseconds, so the default 30000 reports 30 on each tick.
        long study_minute = periodMillis / 1000;
        reportStudyTime(study_minute);
    }

    @Override
    public Response.Listener<String> createListener() {
        return listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    int errcode = object.optInt("errcode");
                    String errmsg = object.optString("errmsg");
                    // Every other code, including a missing errcode that optInt reads as 0, is
                    // ignored.
                    if (errcode == 10004) {
                        // Stops further ticks before the dialog opens, so no more time is reported
                        // once this code comes back.
                        cancel();
                        showBuyCourseDialog(errmsg);
                    } else if (errcode == 20004) {
                        showLoginDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void reportStudyTime(long sec) {
        // No report is sent for the four type codes 20, 21, 293 and 6.
        if (!courseType.equals("20") && !courseType.equals("21")
                && !courseType.equals("293") && !courseType.equals("6")) {
            if (courseId == null || courseId.isEmpty()) {
                // An empty id is filled from the selected category's first course and kept, so
                // later ticks reuse it without another lookup.
                courseId = App.loadSelectedCategory().firstCourse.getId();
            }
            Map<String, String> postParams = new HashMap<>();
            postParams.put("uid", App.loadAccount(activity).getUid());
            postParams.put("sessionid", App.loadAccount(activity).getSessionid());
            postParams.put("courseid", courseId);
            postParams.put("times", String.valueOf(sec));
            postParams.put("type", courseType);
            postParams.put("market", App.channelName);
            // The tag is the runtime class's simple name, and each post gets a newly built
            // listener from createListener.
            VolleyHttpUtil.sendPostRequest(activity, getClass().getSimpleName(),
                    App.baseUrl + "/study/setremainder", "【其他】扣除学时",
                    postParams, createListener(), null);
        }
    }

    public void showLoginDialog() {
        // A fresh view is inflated on every call and set as the content of the single reused
        // dialog, so the click handlers below are bound to the view that is actually shown.
        View view = LayoutInflater.from(activity).inflate(R.layout.com_brush_login_popw, null);
        if (loginDialog == null) {
            loginDialog = new CustomDialog(activity, 0, 0, view, R.style.MyDialogStyle);
        }
        view.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ChooseLoginModeActivity.class);
                activity.startActivity(intent);
                loginDialog.dismiss();
            }
        });
        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the dialog also finishes the activity, not just the dialog.
                activity.finish();
                loginDialog.dismiss();
            }
        });
        loginDialog.setContentView(view);
        loginDialog.show();
    }

    public final void showBuyCourseDialog(final String errmsg) {
        // The builder is created once and reconfigured on every call.
        if (buyCourseDialog == null) {
            buyCourseDialog = TextDialogBuilder.create(activity);
        }

        InputMethodHelper.hideKeyboard(activity);
        buyCourseDialog.setTitleAndMessage(context.getResources().getString(R.string.buy_course_title)
                , context.getResources().getString(R.string.buy_course_content), Gravity.CENTER)
                .setNegativeButton(context.getResources().getString(R.string.buy_course_cancel), new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int button, View button1) {
                        // Leaving sets the activity's result to RESULT_OK before going back.
                        activity.setResult(Activity.RESULT_OK);
                        activity.onBackPressed();
                    }
                })
                .setPositiveButton(context.getResources().getString(R.string.buy_course_title), new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int button, View button1) {
                        Intent intent = new Intent(context, VIPCoursesActivity.class);
                        // The VIP screen receives the selected category's id under the CateID
                        // extra, and this screen then goes back.
                        intent.putExtra("CateID", App.loadSelectedCategory().homeSelectCourse.getCategoryId());
                        context.startActivity(intent);
                        activity.onBackPressed();
                    }
                });
        buyCourseDialog.show();
    }

    @Override
    public void start() {
        super.start();
    }

    public void setStudying(boolean studying) {
        this.studying = studying;
    }

    public void setCourse(HomeSelectCourse.CourseListBean course) {
        courseId = course.getId();
    }
}
