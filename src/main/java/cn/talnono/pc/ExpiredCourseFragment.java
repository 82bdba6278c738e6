/*
 * Shows expired courses and sends a tapped one to SubmitRestudy together with the restudy list.
 * Becoming visible fires two requests through the base class: the expired course list with what =
 * 1 and the restudy list with what = 2, both answered in onResponseData. Case 1 refills the
 * account's shared unavailable-course list, then sets the adapter and the click listener; case 2
 * rebuilds restudyCourses with Gson. A tap passes whatever restudyCourses holds at that moment,
 * which is null until a restudy reply has been handled. ExpiredCourseAdapter is also used by
 * AvailableCourseFragment for its rows.
 */
package cn.talnono.pc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.domain.RestudyCourse;
import cn.talnono.questionnew.BaseNetFragment;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//我的课程-过期、预习课程
public class ExpiredCourseFragment extends BaseNetFragment {
    /**
     * Tap guard time; the same 2000 ms rule as the available list.
     */
    private long lastClickTime = 0;
    private ExpiredCourseAdapter adapter;
    private ListView listView;
    /**
     * Null until the first restudy reply; it is put into the SubmitRestudy intent on each accepted
     * tap.
     */
    private ArrayList<RestudyCourse> restudyCourses;
    /**
     * Kept so the posted runnables can change the list's visibility after onCreateView returns.
     */
    private View rootView;

    public ExpiredCourseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_expiredcourse, null);
        listView = ((ListView) rootView.findViewById(R.id.list_expired_course));
        // The empty image shows while the list has no adapter or an empty one; until the first
        // non-empty reply, no adapter is set.
        listView.setEmptyView(rootView.findViewById(R.id.course_expired_none_img));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both lists are requested again each time the fragment becomes visible, not only the
        // first time.
        if (isVisibleToUser) {
            loadExpiredList();
            loadRestudyList();
        }
    }

    /**
     * Page 1 with up to 100 restudy entries; this endpoint takes pageindex rather than
     * pagecurrent, and its reply is matched as what = 2.
     */
    private void loadRestudyList() {
        String url = "/restudylist";
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, url);
        apiRequest.addParam("sessionid", App.getAccount(context).getSessionid(), ParamPosition.BODY, false);
        apiRequest.addParam("uid", App.getAccount(context).getUid(), ParamPosition.BODY, false);
        apiRequest.addParam("pagesize", "100", ParamPosition.BODY, false);
        apiRequest.addParam("pageindex", "1", ParamPosition.BODY, false);
        sendRequest(apiRequest, "api", 2, false);
    }

    //过期课程列表
    private void loadExpiredList() {
        // Same endpoint and paging as the available list, but with the expired state filter and
        // what = 1.
        String url = "/mycourse_v3.1";
        ApiRequest myexamRequest = new ApiRequest(HttpMethod.POST_FORM, url);
        myexamRequest.addParam("sessionid", App.getAccount(context).getSessionid(), ParamPosition.BODY, false);
        myexamRequest.addParam("uid", App.getAccount(context).getUid(), ParamPosition.BODY, false);
        myexamRequest.addParam("pagesize", "100", ParamPosition.BODY, false);
        myexamRequest.addParam("pagecurrent", "1", ParamPosition.BODY, false);
        myexamRequest.addParam("search_state", "过期", ParamPosition.BODY, false);
        sendRequestDefault(myexamRequest, "javaapi", 1);
    }

    @Override
    protected void onResponseData(JSONObject json, int what) {
        switch (what) {
            case 1:
                // val and its first object are used without null checks, so the reply must contain
                // both.
                JSONArray val = json.optJSONArray("val");
                JSONObject jsonObject = val.optJSONObject(0);
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                // Cleared first, so each reply replaces the shared expired list rather than adding
                // to it.
                App.getAccount(context).getUnAvailableCourses().clear();
                if (jsonArray != null && jsonArray.length() > 0) {
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        Course course = new Course();
                        course.setEndTime(obj.optString("endtime"));
                        course.setAgreementId(obj.optString("agreementid"));
                        course.setCurState(obj.optString("curstate"));
                        course.setShuatitime(obj.optString("shuatitime"));
                        course.setCourseId(obj.optInt("courseid"));
                        course.setCategoryid(obj.optString("categoryid"));
                        course.setCourseType(obj.optString("coursetype"));
                        course.setRemainderTime(obj.optString("remaindertime"));
                        course.setCourseName(obj.optString("coursename"));
                        course.setIsvideo(obj.optString("isvideo"));
                        course.setId(obj.optString("id"));
                        course.setIsyearsquestion(obj.optString("isyearsquestion"));
                        course.setValidity(obj.optString("validity"));
                        App.getAccount(context).getUnAvailableCourses().add(course);
                    }
                }
                // The adapter and listener are set only when there is at least one course;
                // otherwise the list view is hidden.
                if (App.getAccount(context).getUnAvailableCourses().size() > 0) {
                    adapter = new ExpiredCourseAdapter(context, 1, App.getAccount(context).getUnAvailableCourses());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setAdapter(adapter);
                            // Shows the list again in case an earlier empty reply hid it.
                            rootView.findViewById(R.id.list_expired_course).setVisibility(View.VISIBLE);
                        }
                    });
                    // Each non-empty reply installs a new listener that replaces the previous one.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // 防止重复点击
                            if (System.currentTimeMillis() - lastClickTime > 2000) {
                                Course course = (Course) parent.getItemAtPosition(position);
                                // restudyCourses is read when the tap happens, so the latest
                                // restudy reply handled by then is the one sent; request code 0 is
                                // only forwarded to the superclass.
                                startActivityForResult(new Intent(getActivity(), SubmitRestudy.class).putExtra("course", course)
                                        .putExtra("restudycourse", restudyCourses), 0);
                                lastClickTime = System.currentTimeMillis();
                            }
                        }
                    });
                }else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            rootView.findViewById(R.id.list_expired_course).setVisibility(View.GONE);
                        }
                    });
                }
                break;
            case 2:
                // The list object is created once and cleared on later replies; an empty or
                // missing data array leaves it empty rather than null.
                if (restudyCourses == null) {
                    restudyCourses = new ArrayList<>();
                } else {
                    restudyCourses.clear();
                }

                JSONArray val2 = json.optJSONArray("val");
                JSONObject jsonObject2 = val2.optJSONObject(0);
                JSONArray jsonArray2 = jsonObject2.optJSONArray("data");
                if (jsonArray2 != null && jsonArray2.length() > 0) {
                    int len = jsonArray2.length();
                    restudyCourses.clear();
                    for (int i = 0; i < len; i++) {
                        // Each element is read back as a JSON string and mapped by Gson onto
                        // RestudyCourse by field name; a new Gson is created for every element.
                        RestudyCourse course = new Gson().fromJson(jsonArray2.optString(i),
                                RestudyCourse.class);
                        restudyCourses.add(course);
                    }
                }

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rows show the course name and type; the resource argument is stored in layout, but rows
     * always inflate item_my_course.
     */
    public static class ExpiredCourseAdapter extends ArrayAdapter<Course> {
        int layout;

        public ExpiredCourseAdapter(Context context, int resource, List<Course> objects) {
            super(context, resource, objects);
            this.layout = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Holder pattern: a recycled row takes its TextViews from the tag instead of looking
            // them up again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_my_course, null);
                holder.title = (TextView) convertView.findViewById(R.id.itemTitle);
                holder.type = (TextView) convertView.findViewById(R.id.itemType);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Padding is set for every row because recycled views keep their old padding: 15 px on
            // top for the first row, 15 px at the bottom for the last, none in between. With a
            // single row only the top padding applies, because position 0 is tested first.
            if (position == 0) {
                convertView.setPadding(0, 15, 0, 0);
            } else if (position == getCount() - 1) {
                convertView.setPadding(0, 0, 0, 15);
            } else {
                convertView.setPadding(0, 0, 0, 0);
            }
            Course mCourse = getItem(position);
            holder.title.setText(mCourse.getCourseName());
            holder.type.setText(mCourse.getCourseType());


            return convertView;
        }

        class ViewHolder {
            TextView title;
            TextView type;
        }
    }

}
