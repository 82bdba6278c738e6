/*
 * Shows a list of exams grouped by category and opens the main screen for the exam the user taps.
 * On creation it reads the isClass, isShowGoBack and isShowTips extras, then posts the session id
 * to /exam/findExamByCategory. The response callback parses each industryList entry with Gson into
 * examCategories and calls bindExamList. bindExamList looks up the views only at that point, picks
 * the exam matching the saved category into item, and attaches a LargeClassAdapter. A tap calls
 * openMainActivity with item's id, isClass and the tap position.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.ExamByCategory;
import com.prisavan.view.ListViewForScrollView;
import com.prisavan.view.MyScrollView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.talnono.R;

import app.dialog.CustomDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.PermissionUtil;
import app.util.VolleyHttpUtil;

import app.adapter.ExamCategoryAdapter;
import app.adapter.LargeClassAdapter;

/**
 * 选择考试列表页面
 */
public class SelectExaminTwoActivity extends BaseApiActivity implements ExamCategoryAdapter.ExamItemListener {
    public MyScrollView scrollView;
    public ListViewForScrollView examListView;
    public List<ExamByCategory> examCategories = new ArrayList<>();
    public ImageView goBackIv;
    /**
     * Set by bindExamList to the last exam whose id equals the saved category id; stays null when
     * nothing matches or no category is saved.
     */
    public ExamByCategory.ExamListBean item = null;
    public LargeClassAdapter examAdapter = null;
    public boolean isShowGoBack = false;
    public boolean isShowTips = false;
    /**
     * Read from the isClass extra (0 when absent) and passed on to MainActivity unchanged.
     */
    public int isClass;
    public String[] categoryTitles = {"幼儿教师资格考试", "小学教师资格考试", "中学教师资格考试"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_select_examin_two_layout);

        // All three extras must be read before initGoBack, because the request callback and the
        // back-icon check depend on them.
        isClass = getIntent().getIntExtra("isClass", 0);
        isShowGoBack = getIntent().getBooleanExtra("isShowGoBack", false);
        isShowTips = getIntent().getBooleanExtra("isShowTips", false);
        initGoBack();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    public final void initGoBack() {
        // The request is only started here; list binding happens later in the response callback.
        loadExamCategories();
        goBackIv = (ImageView) findViewById(R.id.gobcak_iv);
        // The icon is only ever made visible, so when the flag is false it keeps the visibility
        // set in the layout.
        if (isShowGoBack) {
            goBackIv.setVisibility(View.VISIBLE);
        }
    }

    public void loadExamCategories() {
        Map<String, String> param = new HashMap<>(16);
        // 请求参数
        param.put("sessionid", App.loadAccount(context).getSessionid());
        showLoading(false);
        // Both the success and error callbacks dismiss the loading dialog before showing anything
        // else, so it never stays up after a reply.
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/exam/findExamByCategory", "【首页】第一步_分类别输出考试", param, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDialogs();
                JSONObject jb;
                try {
                    jb = new JSONObject(response);
                    int code = jb.optInt("errcode");
                    // Only errcode 0 shows the list. Any other code shows the network-error toast,
                    // and a JSON parse failure shows it too.
                    if (code == 0) {
                        JSONArray data = jb.optJSONArray("industryList");

                        ExamByCategory examByCategory = new ExamByCategory();
                        // Each array entry is turned back into a JSON string and parsed by Gson.
                        // Results are appended to examCategories, which is never cleared, so a
                        // second successful load would add to the earlier entries.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject ob = data.optJSONObject(i);
                            String jsonString = ob.toString();
                            Gson gson = new Gson();
                            ExamByCategory category = gson.fromJson(jsonString, ExamByCategory.class);
                            examCategories.add(category);
                        }
                        bindExamList(examCategories);
                    } else
                        showToast(R.string.network_error);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(R.string.network_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialogs();
                showToast(R.string.network_error);
            }
        });
    }

    /**
     * The views are found here rather than in onCreate, so this must run after setContentView; it
     * is reached only from a successful response.
     */
    public final void bindExamList(List<ExamByCategory> examCategories) {
        scrollView = findViewById(R.id.myscroll_sv);
        examListView = findViewById(R.id.examin_lv);
        // A null or empty list leaves the ListView with no adapter, but the scroll listener and
        // tips dialog below are still set up.
        if (examCategories != null && examCategories.size() > 0) {
            for (int i = 0; i < examCategories.size(); i++) {
                for (int j = 0; j < examCategories.get(i).getExamList().size(); j++) {
                    if (App.loadSelectedCategory().homeSelectCourse != null) {
                        // The match compares strings: a saved categoryId of 12 matches an exam id
                        // "12" but not "012". Later matches overwrite earlier ones.
                        if (examCategories.get(i).getExamList().get(j).getId().equals(String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()))) {
                            item = examCategories.get(i).getExamList().get(j);
                        }
                    }

                }
            }

            examAdapter = new LargeClassAdapter(SelectExaminTwoActivity.this, examCategories);
            examListView.setAdapter(examAdapter);
        }

        //设置滑动监听
        scrollView.setOnScrollChangeListener((MyScrollView.OnScrollChangeListener) scrollY -> onScrollChanged(scrollY));
        // The tips dialog appears only after the list is bound, so it opens over the filled
        // screen.
        if (isShowTips) {
            showSelectDialog();
        }
    }

    private void onScrollChanged(int scrollY) {
        pxToDp(SelectExaminTwoActivity.this, dpToPx(SelectExaminTwoActivity.this, scrollY));
    }

    @Override
    public void onItemClick(View v, int position) {
        // item is the tapped exam (the adapter sets it before this call); its isShowUnit comes as
        // position.
        openMainActivity(item.getId(), position);
    }

    @Override
    public void onItemLongClick(View v) {

    }

    public final void showSelectDialog() {
        View view = View.inflate(context, R.layout.dialog_select_examin, null);
        CustomDialog dialog = new CustomDialog(context, 0, 0, view, R.style.MyDialogStyle);
        dialog.show();
        // The dialog's select_em view is the only control wired here, and it just dismisses the
        // dialog.
        dialog.findViewById(R.id.select_em).setOnClickListener(v -> dialog.dismiss());
    }

    public static int dpToPx(Context mContext, float dp) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values. For
        // example, density 2.0 and dp 10.3 give 20.6 + 0.5 = 21.1, which becomes 21.
        return (int) (dp * scale + 0.5f);
    }

    public static int pxToDp(Context mContext, float px) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Divides by density and rounds the same way. For example, px 21 at density 2.0 gives 10.5
        // + 0.5 = 11.0, which becomes 11.
        return (int) (px / scale + 0.5f);
    }

    // 进入首页
    public final void openMainActivity(String categoryId, int position) {

        Intent intent = new Intent(context, MainActivity.class);
        // The categoryId argument is the exam id, so MainActivity receives it under examinid.
        // position is passed on as isShowUnit.
        intent.putExtra("examinid", categoryId);
        intent.putExtra("isClass", isClass);
        intent.putExtra("isShowUnit", position);
        context.startActivity(intent);
    }
}
