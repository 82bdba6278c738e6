/*
 * Looks up the default commodity for an exam category and opens PurchaseOfCourseDetailsAct with
 * that commodity's id. fetchDefaultCommodity falls back to MainAct.currentExam's id when no
 * category is given, then posts a form request. The callback dismisses the loading overlay and
 * then either shows the server's errmsg, shows a parse-failure toast, or stores commodityId and
 * sends message 1. The Handler runs on the looper of the thread that built this object; when it
 * handles message 1 it reads commodityId and starts the activity.
 */
package cn.talnono.pc;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;
import app.ui.CustomToast;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import app.net.CloudApiClient;

import org.json.JSONObject;

public class DefaultCommodityFetcher {
    private BaseActivity activity;
    /**
     * Written by the response callback just before message 1 is sent, and read by the handler when
     * it handles that message.
     */
    private String commodityId;
    private String categoryId;
    /**
     * Only what = 1 is handled; any other message is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    activity.startActivity(new Intent(activity, PurchaseOfCourseDetailsAct.class).putExtra("commodityid", commodityId));
                    break;
            }
        }
    };

    public DefaultCommodityFetcher(BaseActivity activity) {
        this.activity = activity;
    }

    public void fetchDefaultCommodity(String categoryId) {
        this.categoryId = categoryId;
        // Only an empty argument triggers the fallback; if currentExam is null too, the field
        // stays empty and the next check returns.
        if (TextUtils.isEmpty(this.categoryId) && MainAct.currentExam != null) {
            this.categoryId = MainAct.currentExam.getId();
        }
        // When there is no category, no request is sent and the loading overlay is left untouched.
        if (this.categoryId == null || this.categoryId.isEmpty()) {
            return;
        }
        String url = "/course/getdefaultcommodity";
        ApiRequest myexamRequest = new ApiRequest(HttpMethod.POST_FORM, url);
        myexamRequest.addParam("categoryid", this.categoryId, ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(myexamRequest, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {
                // On failure the loading overlay is dismissed and a message is shown.
                e.printStackTrace();
                // Both the dismiss and the toast are posted to the handler, so they run on its
                // looper thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissLoading();
                        CustomToast.makeToast(activity, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
                try {
                    // Dismissed before the body is read, so the overlay closes even when parsing
                    // fails.
                    activity.dismissLoading();
                    String result = CloudApiClient.readResponse(apiResponse, apiRequest);
                    JSONObject json = new JSONObject(result);
                    int errCode = json.optInt("errcode");
                    final String errMsg = json.optString("errmsg");
                    // Any nonzero errcode shows errmsg and stops; a missing errcode reads as 0 and
                    // counts as success.
                    if (errCode != 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.makeToast(activity, errMsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    // optString gives an empty string if commodityid is absent, and the details
                    // screen is still opened with it.
                    commodityId = json.optString("commodityid");
                    handler.sendEmptyMessage(1);

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.makeToast(activity, "数据解析失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
