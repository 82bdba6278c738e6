/*
 * Sends periodic time reports to /setremainder and reacts when the server stops them. Each
 * 60-second tick calls sendReminder(60), which sends the session, uid, course id, the time value
 * and the reminder type. Unless setVip(true) was called, no request goes out when there is no
 * course, its id is 0, or its type is 尊享班. Replies are handled on the activity's message handler.
 * Errcode -1 stops the timer and shows a purchase dialog, and -2 stops it and shows a confirm
 * dialog that sets RESULT_OK and goes back.
 */
package app.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.main.BaseActivity;
import cn.talnono.pc.DefaultCommodityFetcher;
import cn.talnono.view.AlertDialogBuilder;
import cn.talnono.view.BaseDialog;
import app.ui.CustomToast;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import app.net.CloudApiClient;

import org.json.JSONObject;

/**
 * 定时上报 /setremainder
 */
public class ReminderTask extends PeriodicTask {

    /**
     * When true, sendReminder skips its course checks.
     */
    private boolean vip;
    private long lastTime;
    /**
     * Created once on first use and reused; each showPurchaseDialog call resets its message and
     * both buttons.
     */
    private AlertDialogBuilder dialog;
    private String remindType;

    public ReminderTask(BaseActivity activity, String remindType) {
        super(activity);
        this.remindType = remindType;
    }

    private Course course;

    public void setCourse(Course value) {
        this.course = value;
    }

    private void showPurchaseDialog(String message) {
        if (dialog == null) {
            dialog = AlertDialogBuilder.create(activity);
        }
        dialog.setMessage(message, Gravity.CENTER).setNegativeButton("残忍拒绝", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int which, View view) {
                // Declining still sets RESULT_OK before finishing.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }).setPositiveButton("立即购买", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int which, View view) {
                if (vip) {
                    new DefaultCommodityFetcher(activity).fetchDefaultCommodity(null);
                } else {
                    new DefaultCommodityFetcher(activity).fetchDefaultCommodity(null);
                }
                // The activity finishes in the same click, right after the commodity fetch is
                // started.
                activity.finish();
            }
        });
        dialog.show();
    }

    @Override
    public void start() {
        super.start();
        lastTime = System.currentTimeMillis();
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    protected ApiCallback createCallback() {
        this.callback = new ApiCallback() {
            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {
                // A network failure shows a toast and dismisses the loading indicator, but the
                // timer keeps running, so the next tick sends again.
                activity.messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                        activity.dismissLoading();
                    }
                });
            }

            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse response) {
                try {
                    String result = CloudApiClient.readResponse(response, apiRequest);
                    final JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("errcode");
                    final String message = jsonObject.optString("errmsg");
                    // optInt gives 0 when errcode is absent; 0 and every code other than -1 and -2
                    // are ignored.
                    if (code == -1) {
                        activity.messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The timer is stopped before the dialog opens, so no further
                                // reports go out while it is shown.
                                stop();
                                showPurchaseDialog(message);
                            }
                        });
                    } else if (code == -2) {
                        activity.messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                stop();
                                activity.showConfirmDialog(message, new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int which, View view) {
                                        // RESULT_OK is set before onBackPressed() so the previous
                                        // screen gets it.
                                        activity.setResult(Activity.RESULT_OK);
                                        activity.onBackPressed();
                                    }
                                });
                            }
                        });
                    }
                } catch (Exception e) {
                    // Read and JSON errors are only logged, and ticks go on.
                    e.printStackTrace();
                }
            }
        };
        return this.callback;
    }

    public void sendReminder(int time) {
        new ApiRequest(HttpMethod.POST_FORM, "/setremainder");
        ApiRequest request = ApiRequestFactory.create("/setremainder");
        request.addParam("sessionid", App.getAccount(activity).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(activity).getUid(), ParamPosition.BODY, false);

        // The fallback course is kept in the field, so later reports reuse it.
        if (course == null) {
            course = App.getInstance().course;
        }

        // Example: vip false with course id 12 of another type sends the report; vip false with id
        // 0 returns early; vip true sends whatever the course is.
        if (!vip && (course == null || course.getCourseId() == 0 || course.getCourseType().equals("尊享班"))) {
            return;
        }
        request.addParam("courseid", String.valueOf(course.getCourseId()), ParamPosition.BODY, false);

        // onTick passes 60 on every tick.
        request.addParam("times", String.valueOf(time), ParamPosition.BODY, false);
        request.addParam("type", remindType, ParamPosition.BODY, false);
        lastTime = System.currentTimeMillis();
        CloudApiClient.getInstance().sendRequest(request, createCallback());
    }

    @Override
    protected void onTick() {
        this.sendReminder(60);
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
