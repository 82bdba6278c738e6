/*
 * Shows the signed-in user's purchased courses, limited to a single show type, and routes a tap on
 * each entry to the screen that matches its state. onCreate inflates the layout and wires the list
 * and adapter in initViews, then calls loadMyCourses, which posts the account's session, uid and
 * selected category to the course-list endpoint. The response is parsed with Gson, split into four
 * lists by showType and handed to onCourseListsLoaded, which gives the adapter only the showType
 * "4" group. A tap reads the bean from the adapter, and an expired course opens a dialog built by
 * showOverdueDialog instead of opening another screen.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.AlreadyBought;
import com.prisavan.view.MyListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.CourseListAdapter3;
import cn.talnono.R;
import app.dialog.CustomDialog;
import app.util.VolleyHttpUtil;

public class VipCourseActivity extends BaseApiActivity {

    /**
     * Created in initViews, which must run before loadMyCourses because onCourseListsLoaded writes
     * to courseAdapter.
     */
    public MyListView courseListView;
    public CourseListAdapter3 courseAdapter;



    /**
     * 我的课程列表
     */
    public void loadMyCourses(){
        // Page index 1 with page size 99999 asks for every course in a single page; this screen
        // has no paging.
        Map<String, String> params = new HashMap<>();
        // loadAccount is called once per field, so both the session id and the uid come from the
        // stored account.
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        // categoryId comes from the category currently selected in App, so the list follows that
        // selection.
        params.put("categoryId", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()));
        params.put("pageindex", "1");
        params.put("pagesize", "99999");
        params.put("from", "androidapp");
        VolleyHttpUtil.sendPostRequest(context,
                className, App.baseUrl + "/myStudyCenter/findMyCourseLists",
                "【我的课程】新官网获取我的课程列表",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only errcode 0 with a non-empty course list reaches onCourseListsLoaded;
                        // a null bean, a nonzero errcode or an empty list leaves the adapter
                        // unchanged and shows no message.
                        AlreadyBought bought = new Gson().fromJson(response, AlreadyBought.class);
                        if (bought != null ){
                            if (bought.getErrcode() == 0 ){

                                if (bought.getMyCourseList() != null && bought.getMyCourseList().size() > 0){
                                    // 按 showType 分组
                                    List<AlreadyBought.MyCourseListBean> normalCourseList  = new ArrayList<>();
                                    List<AlreadyBought.MyCourseListBean> bkPreferenceCourseList = new ArrayList<>();
                                    List<AlreadyBought.MyCourseListBean> myDrugseList = new ArrayList<>();
                                    List<AlreadyBought.MyCourseListBean> vipList = new ArrayList<>();
                                    // Each course goes into at most one group by exact string
                                    // match on showType: "2" normal, "1" bk preference, "3" vip,
                                    // "4" myDrugse. TextUtils.equals returns false for a null
                                    // showType, so such courses, like any other value, are
                                    // dropped.
                                    for (int i = 0; i < bought.getMyCourseList().size(); i++) {
                                        if (TextUtils.equals(bought.getMyCourseList().get(i).getShowType(),"2")){
                                            normalCourseList.add(bought.getMyCourseList().get(i));
                                        } else if (TextUtils.equals(bought.getMyCourseList().get(i).getShowType(),"1")){
                                            bkPreferenceCourseList.add(bought.getMyCourseList().get(i));
                                        }else if (TextUtils.equals(bought.getMyCourseList().get(i).getShowType(),"3")){
                                            vipList.add(bought.getMyCourseList().get(i));
                                        }else if (TextUtils.equals(bought.getMyCourseList().get(i).getShowType(),"4")){
                                            myDrugseList.add(bought.getMyCourseList().get(i));
                                        }
                                    }
                                    // Lists are passed as normal, bkPreference, vip, myDrugse,
                                    // which is the parameter order of onCourseListsLoaded, even
                                    // though vipList was declared last.
                                    onCourseListsLoaded(normalCourseList,bkPreferenceCourseList,vipList,myDrugseList);
                                }
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the loading dialogs are closed and a toast is shown;
                        // the list keeps whatever it showed before.
                        dismissDialogs();
                        showToast(R.string.network_error);
                    }
                });
    }

    //==============================================Init=====================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_course);
        initViews();
        loadMyCourses();
    }


    public final void initViews() {
        findViewById(R.id.image_back).setOnClickListener(this::onBackClicked);
        courseListView = findViewById(R.id.list_vip_course);
        courseAdapter = new CourseListAdapter3(context);
        courseListView.setAdapter(courseAdapter);
        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The cast requires CourseListAdapter3 to return MyCourseListBean from getItem.
                AlreadyBought.MyCourseListBean item1 = (AlreadyBought.MyCourseListBean) adapterView.getItemAtPosition(i);

                // Checks run in priority order: expired state, then agreestate "2", then teachType
                // "1", then teachType "2", else the class screen. For example, an expired course
                // with agreestate "2" still shows the overdue dialog rather than the signing
                // screen.
                if (TextUtils.equals("过期", item1.getState())) {
                    // zyState "1" picks the trial-course message asking for the remaining payment;
                    // any other value gets the repurchase message.
                    if(TextUtils.equals(item1.getZyState(), "1")){
                        showOverdueDialog("体验课程已过期，请支付尾款后学习");
                    }else {
                        showOverdueDialog("您的课程已过期，请重新去购买");
                    }
                } else if (TextUtils.equals(item1.getAgreestate(), "2")) {//课程未过期，去签署
                    context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                            .putExtra("courseId", item1.getCourseid()));
                } else if (TextUtils.equals("1", item1.getTeachType())) {
                    // Opens with isBuy set to false and the course id.
                    context.startActivity(new Intent(context, ZyAddTeachActivity.class)
                            .putExtra("isBuy", false)
                            .putExtra("courseId", item1.getCourseid()));
                } else if (TextUtils.equals("2", item1.getTeachType())) {
                    context.startActivity(new Intent(context, OpenClassActivity.class)
                            .putExtra("zyTrainingId",item1.getZyTrainingId())
                            .putExtra("zyTrainingTitle",item1.getZyTrainingTitle()));
                } else {
                    // Fallback for any teachType other than "1" or "2", including null; passes
                    // title, id, validity, agreement state and commodity id.
                    context.startActivity(new Intent(context, BkZyClassActivity.class)
                            .putExtra("courseTitle", item1.getCoursetype())
                            .putExtra("courseId", item1.getCourseid())
                            .putExtra("courseTime", item1.getValidity())
                            .putExtra("agreeState", item1.getAgreestate())
                            .putExtra("commodityId", item1.getCommodityId()));
                }

            }
        });
    }


    /**
     * Builds a one-button notice: the "know" button is shown and the bottom bar is hidden. The
     * commit and cancel listeners below also only dismiss, so every button closes the dialog.
     */
    public final void showOverdueDialog(String msg) {
        View view = View.inflate(context, R.layout.dialog_overdue_tip, null);
        final CustomDialog dialog = new CustomDialog(context, 0, 0, view, R.style.MyDialogStyle);
        TextView btnKnow = view.findViewById(R.id.id_i_know);
        LinearLayout llBottom = view.findViewById(R.id.id_ll_bottom);
        btnKnow.setVisibility(View.VISIBLE);
        llBottom.setVisibility(View.GONE);
        // Tapping outside the dialog also dismisses it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // The message is set after show(); the dialog's view is already on screen and picks up the
        // new text.
        TextView content = view.findViewById(R.id.id_tv_content);
        content.setText(msg);
        btnKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.id_tv_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.id_tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    //==============================================Listeners and callbacks===================================

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Receives all four groups but uses only the last one; setCourses replaces the adapter's data
     * on every successful load.
     */
    public void onCourseListsLoaded(
            List<AlreadyBought.MyCourseListBean> normalList,
            List<AlreadyBought.MyCourseListBean> bkPreferenceList, List<AlreadyBought.MyCourseListBean> vipList, List<AlreadyBought.MyCourseListBean> myDrugseList) {
        // 只展示 showType 为 4 的课程
        courseAdapter.setCourses(myDrugseList);

    }
}
