/*
 * Shows the user's purchased, still-valid courses in a list and sends a tapped course either
 * straight to MyCourseAvailable or, after a server check, to SignAgreementAct. Loading starts from
 * setUserVisibleHint, or from initList when the fragment is already visible. The base class's
 * sendRequestDefault hands the reply to onResponseData with what = 0. That method refills the
 * account's shared available-course list and sets a fresh ExpiredCourseAdapter through the
 * handler. The tapped course is also stored in the static selectedCourse, which is shared by every
 * instance.
 */
package cn.talnono.pc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.activities.SignAgreementAct;
import com.prisavan.bean.Course;
import cn.talnono.questionnew.BaseNetFragment;


import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import java.net.URLDecoder;

import app.net.CloudApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

//我的课程-已购的课程
public class AvailableCourseFragment extends BaseNetFragment {
    /**
     * Time of the last accepted tap in milliseconds; it starts at 0, so the first tap always
     * passes the 2000 ms guard.
     */
    private long lastClickTime = 0;
    /**
     * The adapter nested in ExpiredCourseFragment is reused here and built with resource 0; its
     * getView always inflates its own row layout, so this value never picks the row layout.
     */
    private ExpiredCourseFragment.ExpiredCourseAdapter adapter;
    private ListView listView;
    /**
     * Static, so it outlives this fragment; it is overwritten on each accepted tap, before the
     * agreement check runs.
     */
    public static Course selectedCourse;

    public AvailableCourseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_my_course, null);
        initList(view);

        return view;
    }

    private void initList(View view) {
        listView = ((ListView) view.findViewById(R.id.list_available_course));
        // The empty-state image shows whenever the list has no adapter or the adapter has no rows.
        listView.setEmptyView(view.findViewById(R.id.course_noexpired_none_img));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 防止重复点击
                if (System.currentTimeMillis() - lastClickTime > 2000) {
                    // Reached only when more than 2000 ms have passed since the last accepted tap:
                    // with lastClickTime 10000, a tap at 11500 is dropped and a tap at 12001 goes
                    // through.
                    Course course = (Course) parent.getItemAtPosition(position);
                    selectedCourse = course;
                    // optString gives an empty string for a missing agreementid, so a course
                    // without one goes through the server check; a course with an id opens at
                    // once.
                    if (TextUtils.isEmpty(course.getAgreementId())) {
                        checkSupplement(course);
                    } else {
                        startActivityForResult(new Intent(getActivity(), MyCourseAvailable.class).putExtra("course", course), 0);
                    }
                    // The time is recorded only for accepted taps, so dropped taps don't extend
                    // the wait.
                    lastClickTime = System.currentTimeMillis();
                }

            }
        });
        // setUserVisibleHint skips loading while context is null, so this call covers a fragment
        // that is already visible when its view is created.
        if (getUserVisibleHint()) {
            loadAvailableCourses();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both checks are needed because the request reads the account through context.
        if (isVisibleToUser && context != null) {
            loadAvailableCourses();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 是否签署了补充协议
     */
    private void checkSupplement(final Course course) {
        String url = "/checksupplement_v2";
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, url);
        // Session id, uid, course id and course type are sent as form body fields; the int course
        // id is turned into text first.
        apiRequest.addParam("sessionid", App.getAccount(context).getSessionid(), ParamPosition.BODY, false);
        apiRequest.addParam("uid", App.getAccount(context).getUid(), ParamPosition.BODY, false);
        apiRequest.addParam("courseid", String.valueOf(course.getCourseId()), ParamPosition.BODY, false);
        apiRequest.addParam("coursetype", course.getCourseType(), ParamPosition.BODY, false);
        // The course is opened only from this callback; a failure just closes the overlay, so the
        // tap then opens nothing.
        CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                // 关闭浮层
                hideLoading();
                String str = null;
                try {
                    // The body is URL-decoded as UTF-8 before it is parsed; any read, decode or
                    // JSON error lands in the catch, is only logged, and no screen opens.
                    str = CloudApiClient.readResponse(response, request);
                    String result = URLDecoder.decode(str, "utf-8");
                    JSONObject object = new JSONObject(result);
                    int errCode = object.optInt("errcode");
                    // errcode 0 here means an agreement is still needed, so SignAgreementAct is
                    // opened. Any other code opens the course.
                    if (errCode == 0) {// 需要补充协议，进行跳转
                        Intent intent = new Intent(context, SignAgreementAct.class);
                        // The whole reply is passed on as a string, with isSingleBuy set to true,
                        // for SignAgreementAct to read.
                        intent.putExtra("jsonObject", object.toString());
                        intent.putExtra("isSingleBuy", true);
                        startActivity(intent);
                    } else {
                        // Uses the same request code 0 as the direct path; onActivityResult here
                        // only forwards to the superclass.
                        startActivityForResult(new Intent(context, MyCourseAvailable.class).putExtra("course", course), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(ApiRequest request, Exception e) {
                // 关闭浮层
                hideLoading();
            }
        });
    }

    //获取已购课程
    private void loadAvailableCourses() {
        // Asks for page 1 with up to 100 courses in the normal state, so courses beyond 100 are
        // not loaded. The reply comes back with what = 0, which onResponseData matches.
        String url = "/mycourse_v3.1";
        ApiRequest myexamRequest = new ApiRequest(HttpMethod.POST_FORM, url);
        myexamRequest.addParam("sessionid", App.getAccount(context).getSessionid(), ParamPosition.BODY, false);
        myexamRequest.addParam("uid", App.getAccount(context).getUid(), ParamPosition.BODY, false);
        myexamRequest.addParam("pagesize", "100", ParamPosition.BODY, false);
        myexamRequest.addParam("pagecurrent", "1", ParamPosition.BODY, false);
        myexamRequest.addParam("search_state", "正常", ParamPosition.BODY, false);
        sendRequestDefault(myexamRequest, "javaapi", 0);
    }

    @Override
    protected void onResponseData(JSONObject json, int what) {
        // val and its first object are used without null checks, so the reply must contain both;
        // only a missing data array is tolerated.
        switch (what) {
            case 0:
                JSONArray val = json.optJSONArray("val");
                JSONObject jsonObject = val.optJSONObject(0);
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                // The shared list is cleared before parsing, so an empty or missing data array
                // leaves the account with no available courses.
                App.getAccount(context).getAvailableCourses().clear();
                if (jsonArray != null && jsonArray.length() > 0) {
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        Course course = new Course();
                        course.setEndTime(obj.optString("endtime"));
                        course.setAgreementId(obj.optString("agreementid"));
                        course.setCurState(obj.optString("curstate"));
                        course.setShuatitime(obj.optString("shuatitime"));
                        // courseid is read as an int (0 if absent); every other field is kept as a
                        // string.
                        course.setCourseId(obj.optInt("courseid"));
                        course.setCategoryid(obj.optString("categoryid"));
                        course.setCourseType(obj.optString("coursetype"));
                        course.setRemainderTime(obj.optString("remaindertime"));
                        course.setCourseName(obj.optString("coursename"));
                        course.setIsvideo(obj.optString("isvideo"));
                        course.setId(obj.optString("id"));
                        course.setIsyearsquestion(obj.optString("isyearsquestion"));
                        course.setValidity(obj.optString("validity"));
                        App.getAccount(context).getAvailableCourses().add(course);
                    }
                }

                // A new adapter is set when there are courses, or when one was set before, so a
                // list that is now empty replaces the stale rows and the empty image appears. On a
                // first load with no courses the list keeps no adapter.
                if (App.getAccount(context).getAvailableCourses().size() > 0 || adapter != null) {
                    adapter = new ExpiredCourseFragment.ExpiredCourseAdapter(context, 0, App.getAccount(context).getAvailableCourses());
                    // Posted to handler so the adapter is set on the handler's looper thread
                    // rather than on the thread that delivered the reply.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setAdapter(adapter);
                        }
                    });

                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
