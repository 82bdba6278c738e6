/*
 * Shows either the wrong-answer or the collection fragment under two tabs for the current exam.
 * onCreate takes categoryId, courseIds and isWrong from the intent. When either id is missing, it
 * falls back to the home-selected course or to the course saved in local preferences. loadCourses
 * then asks the server for the exam's courses and rebuilds courseIds as a comma-separated list.
 * Only after that, on both success and failure, does it show the fragment chosen by isWrong. Tab
 * clicks swap in a new fragment instance and move the highlight and underline between the tabs.
 */
package com.prisavan.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.fragments.CollectionFragment;
import com.prisavan.fragments.WrongTopicsFragment;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.talnono.R;
import app.util.PermissionUtil;
import app.util.PrefsStore;
import app.util.VolleyHttpUtil;

public class WrongTopicsAndCollectionActivity extends BaseApiActivity implements View.OnClickListener{

    // 错题
    public LinearLayout wrongTopicsLayout;
    public TextView wrongTopicsTab;
    // 收藏
    public LinearLayout collectionLayout;
    public TextView collectionTab;
    // 横线1、2
    public View wrongTopicsLine, collectionLine;

    // 错题Fragment
    public WrongTopicsFragment wrongTopicsFragment;
    // 收藏Fragment
    public CollectionFragment collectionFragment;
    // Fragment管理者
    public FragmentManager fragmentManager = null;

    // 考试id"categoryId"
    public String categoryId;

    // 课程id的拼接“courseId”
    public String courseIds;

    // 是否是错题（错题和收藏的区分标识）
    public boolean isWrong = true;

    /**
     * onCreate reads this from the intent and replaces the empty default with null when the extra
     * is absent.
     */
    public String fromClass = "";

    /**
     * 加载考试名相关的课程
     */
    public final void loadCourses() {
        // Sends the exam id with the fixed from value androidapp. The reply callback and the error
        // callback both end by showing the initial fragment, so the screen gets content even when
        // the request fails.
        Map<String, String> param = new HashMap<>();
        param.put("uid", App.loadAccount(context).getUid());
        param.put("sessionid", App.loadAccount(context).getSessionid());
        param.put("examId", categoryId);
        param.put("from", "androidapp");
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", param, response -> {
            try {
                JSONObject jo = new JSONObject(response);
                // With a nonzero errcode the course ids are left as they are; the fragments are
                // still set up below.
                if (jo.getInt("errcode") == 0) {
                    // optJSONArray gives null when courseList is absent, and the next check
                    // handles that case.
                    JSONArray cl = jo.optJSONArray("courseList");

                    if (cl != null && cl.length() > 0) {

                        StringBuilder courseIdBuilder = new StringBuilder();
                        JSONObject obj;

                        for (int i = 0; i < cl.length(); i++) {
                            obj = (JSONObject) cl.get(i);
                            courseIdBuilder.append(obj.optString("id")).append(",");
                        }


                        // Drops the trailing comma, so ids 12 and 34 build "12,34," and become
                        // "12,34". An empty or missing courseList leaves courseIds unchanged.
                        if (courseIdBuilder.length() > 0) {
                            courseIdBuilder.replace(courseIdBuilder.length() - 1, courseIdBuilder.length(), "");
                        }

                        courseIds = courseIdBuilder.toString();

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

                    // The fragment is created only after courseIds has its value for this load.
                    // Opening on the collection tab also moves the highlight and underline to that
                    // tab, the same steps onClick takes.
                    fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    if (isWrong) {
                        wrongTopicsFragment = new WrongTopicsFragment();
                        fragmentTransaction.replace(R.id.wrong_topics_collection_fl, wrongTopicsFragment);
                        fragmentTransaction.commit();
                    } else {
                        collectionFragment = new CollectionFragment();
                        fragmentTransaction.replace(R.id.wrong_topics_collection_fl, collectionFragment);
                        collectionLine.setVisibility(View.VISIBLE);
                        collectionTab.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
                        wrongTopicsTab.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));
                        wrongTopicsLine.setVisibility(View.GONE);
                        fragmentTransaction.commit();
                    }
        }, error -> {

        // The error path repeats the same setup, and courseIds keeps the value set in onCreate.
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (isWrong) {
            wrongTopicsFragment = new WrongTopicsFragment();
            fragmentTransaction.replace(R.id.wrong_topics_collection_fl, wrongTopicsFragment);
            fragmentTransaction.commit();
        } else {
            collectionFragment = new CollectionFragment();
            fragmentTransaction.replace(R.id.wrong_topics_collection_fl, collectionFragment);
            collectionLine.setVisibility(View.VISIBLE);
            collectionTab.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
            wrongTopicsTab.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));
            wrongTopicsLine.setVisibility(View.GONE);
            fragmentTransaction.commit();
        }
        });
    }

    /**
     * Both tab containers route their clicks to onClick in this activity.
     */
    public final void bindViews() {
        wrongTopicsLayout = (LinearLayout) findViewById(R.id.wrong_topics_ll);
        wrongTopicsTab = (TextView) findViewById(R.id.wrong_topics_tv);
        collectionLayout = (LinearLayout) findViewById(R.id.collection_ll);
        collectionTab = (TextView) findViewById(R.id.collection_tv);

        wrongTopicsLine = findViewById(R.id.line1);
        collectionLine = findViewById(R.id.line2);

        wrongTopicsLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // Asks for dark status-bar icons, and if the device refuses, sets a fixed status-bar color
        // instead.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onClick(View view) {
        // Uses fragmentManager from loadCourses, or takes it here when a click comes first.
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (view.getId()) {
            case R.id.collection_ll:
                // Each click makes a new fragment instance, even for the tab already shown, and
                // replaces whatever is in the container.
                collectionFragment = new CollectionFragment();
                fragmentTransaction.replace(R.id.wrong_topics_collection_fl, collectionFragment);
                collectionLine.setVisibility(View.VISIBLE);
                collectionTab.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
                wrongTopicsTab.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));
                wrongTopicsLine.setVisibility(View.GONE);
                break;

            case R.id.wrong_topics_ll:
                wrongTopicsFragment = new WrongTopicsFragment();
                fragmentTransaction.replace(R.id.wrong_topics_collection_fl, wrongTopicsFragment);
                wrongTopicsLine.setVisibility(View.VISIBLE);
                wrongTopicsTab.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
                collectionTab.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));
                collectionLine.setVisibility(View.GONE);
                break;

            default:
                break;
        }
        // An unmatched view id still commits the empty transaction, which changes nothing.
        fragmentTransaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrong_topics_and_collection_activity_layout);

        bindViews();

        fromClass = getIntent().getStringExtra("fromClass");

        if (getIntent() != null) {
            categoryId = getIntent().getStringExtra("categoryId");
            courseIds = getIntent().getStringExtra("courseIds");
            // isWrong defaults to true, so without the extra the wrong-answer tab is shown.
            isWrong = getIntent().getBooleanExtra("isWrong", true);
        }

        // 当 categoryId 或 courseIds 为空时，从本地取值赋值
        if (categoryId == null || categoryId.isEmpty() || courseIds == null || courseIds.isEmpty()) {
            // 不存在已选择考试，从本地配置读取
            if (App.loadSelectedCategory().homeSelectCourse == null) {
                // Falls back to the selection stored as JSON under App_category; a null string
                // parses to a null course.
                PrefsStore prefsStore = new PrefsStore(context, null, Context.MODE_PRIVATE);
                String category = prefsStore.getString("App_category", null);
                Gson gson = new Gson();
                HomeSelectCourse mHomeSelectCourse = gson.fromJson(category, HomeSelectCourse.class);
                // With no stored selection the screen closes without loading courses.
                if (mHomeSelectCourse != null) {
                    categoryId = String.valueOf(mHomeSelectCourse.getCategoryId());
                    courseIds = mHomeSelectCourse.getCourseIds();
                } else {
                    Toast.makeText(context, "本地配置出现异常，请重新打开App.", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            } else {   // 存在已选择考试(把考试id和课程id取出来)
                // Both ids are overwritten together from the home-selected course, even if the
                // intent supplied one of them.
                courseIds = App.loadSelectedCategory().homeSelectCourse.getCourseIds();
                categoryId = String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId());
            }
        }

        // Runs only when both ids are known, because the early return above skips it otherwise.
        loadCourses();

    }

}
