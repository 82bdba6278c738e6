/*
 * Shows exam categories in a left list and their exams in a right list, loaded with Volley from
 * the findExamByCategory endpoint. initViews either starts loadCategories or, while
 * App.isRefreshing is set, shows the network-refresh layout, whose tap retries once the network is
 * available. A successful reply is parsed into data, and a synthetic "全部" entry is put first.
 * applyCategories then marks the category holding the user's stored home selection before feeding
 * both adapters. Taps on the left list later move the chosen flag and the selectedPosition that
 * the right adapter receives.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.ExamByCategory;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.NetworkUtils2;
import app.util.DebouncedClickListener;
import app.util.VolleyHttpUtil;

import app.adapter.ExamCategoryAdapter2;
import app.adapter.CourseRightAdapter;

/**
 * 描述：课程
 */
public class CourseFragment extends BaseFragmentNew {
    /**
     * 保存View
     */
    public View rootView;
    /**
     * 类别列表
     */
    public ListView leftList;
    /**
     * 示例列表
     */
    public ListView rightList;
    /**
     * 类别adapter
     */
    public ExamCategoryAdapter2 leftAdapter;
    /**
     * 示例adapter
     */
    public CourseRightAdapter rightAdapter;
    /**
     * 被选中的position
     */
    public int selectedPosition = 0;
    /**
     * 数据源
     */
    public List<ExamByCategory> data = new ArrayList<>();
    /**
     * 加载界面布局
     */
    public View ll_;
    /**
     * 网路未刷新界面
     */
    public View rl_;

    /**
     * 查询类别列表
     */
    public void loadCategories() {
        // Only the session id is sent; the reply holds the categories together with their exams.
        HashMap<String, String> map = new HashMap<>(16);//请求参数
        map.put("sessionid", App.loadAccount(context).getSessionid());
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, tag, App.baseUrl + "/exam/findExamByCategory", "【首页】第一步_分类别输出考试", map, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                dismissLoading();//成功隐藏加载动画

                // 成功刷新 ，关闭网络未刷新界面
                if (App.isRefreshing) {
                    App.isRefreshing = false;
                    rl_.setVisibility(View.GONE);
                    ll_.setVisibility(View.VISIBLE);
                }
                try {
                    JSONObject json = new JSONObject(response);
                    int errorCode = json.optInt("errcode");
                    if (errorCode == 0) {
                        JSONArray industryList = json.optJSONArray("industryList");//类别
                        ExamByCategory examByCategory = new ExamByCategory();
                        data.clear();
                        for (int i = 0; i < industryList.length(); i++) {
                            JSONObject object = industryList.optJSONObject(i);
                            examByCategory = new Gson().fromJson(object.toString(), ExamByCategory.class);
                            // Entries are appended to data, which is cleared before each
                            // successful load.
                            data.add(examByCategory);
                        }
                        // Inserted at index 0 after the loop, so server categories shift up by one
                        // and row 0 of the left list always means all categories; onItemClick
                        // relies on this.
                        ExamByCategory examByCategory1 = new ExamByCategory();
                        examByCategory1.setTitle("全部");
                        data.add(0, examByCategory1);
                        applyCategories(data);
                    } else {
                        showToast(R.string.unknown_error);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the lists keep their previous contents.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                handler.post(() -> showNetworkError());
            }

            private void showNetworkError() {
                showToast(R.string.network_error);
            }
        });
    }

    /**
     * 初始化控件
     */
    public final void initViews() {
        ll_ = rootView.findViewById(R.id.id_ll_top);
        rl_ = rootView.findViewById(R.id.rl_network);
        leftList = (ListView) rootView.findViewById(R.id.id_list_left);
        rightList = (ListView) rootView.findViewById(R.id.id_right_list);
        leftAdapter = new ExamCategoryAdapter2(getActivity(), 2);
        rightAdapter = new CourseRightAdapter(getActivity());
        leftList.setAdapter(leftAdapter);
        rightList.setAdapter(rightAdapter);
        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Exactly one entry, the tapped one, is marked chosen. The right adapter gets the
                // full list plus selectedPosition, with true only for the "全部" row at 0.
                selectedPosition = position;
                for (int i = 0; i < data.size(); i++) {
                    if (position == i) {
                        data.get(i).setChoose(true);
                    } else {
                        data.get(i).setChoose(false);
                    }
                }
                leftAdapter.setCategories(data);
                if (position == 0) {
                    rightAdapter.setData(data, true, selectedPosition);
                } else {
                    rightAdapter.setData(data, false, selectedPosition);
                }
            }
        });
        // App.isRefreshing is shared global state; while it is set, no request is made until the
        // user taps the refresh layout.
        if (!App.isRefreshing) {
            loadCategories();
        } else {
            rl_.setVisibility(View.VISIBLE);
            ll_.setVisibility(View.GONE);
            rl_.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Taps with no network do nothing, and the refresh layout stays shown.
                    if (NetworkUtils2.isNetworkAvailable(getActivity())) {
                        loadCategories();
                    }
                }
            });
        }
    }

    /**
     * 设置数据
     *
     * @param categories 数据源
     */
    public final void applyCategories(List<ExamByCategory> categories) {
        // A null or empty list leaves both adapters untouched.
        if (categories != null && categories.size() > 0) {
            //判断选中考试分类
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getExamList() != null) {
                    for (int j = 0; j < categories.get(i).getExamList().size(); j++) {
                        if (!TextUtils.isEmpty(String
                                .valueOf(App.loadSelectedCategory().homeSelectCourse
                                        .getCategoryId()))) {
                            if (String.valueOf(App.loadSelectedCategory().homeSelectCourse
                                    .getCategoryId()).equals(
                                    categories.get(i).getExamList().get(j)
                                            .getId())) {
                                categories.get(i).setChoose(true);
                                categories.get(i).getExamList().get(j)
                                        .setChoose(true);
                                selectedPosition = i;
                                break;
                            }
                        } else {
                            // Reached when the stored id's string is empty; the same comparison is
                            // made, after checking that homeSelectCourse is not null.
                            if (App.loadSelectedCategory().homeSelectCourse != null) {
                                if (categories.get(i).getExamList().get(j)
                                        .getId()
                                        .equals(String
                                                .valueOf(App
                                                        .loadSelectedCategory().homeSelectCourse
                                                        .getCategoryId()))) {
                                    categories.get(i).getExamList().get(j)
                                            .setChoose(true);
                                    categories.get(i).setChoose(true);
                                    selectedPosition = i;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // With no match, selectedPosition keeps its earlier value; when that is 0, the "全部"
            // entry is marked chosen so that some row is highlighted. Unlike onItemClick, this
            // passes false even at position 0.
            if (selectedPosition == 0) {
                categories.get(selectedPosition).setChoose(true);
            }
            rightAdapter.setData(categories, false, selectedPosition);
            leftAdapter.setCategories(categories);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated on every call, so initViews and the category request run again whenever the
        // view is recreated.
        rootView = inflater.inflate(R.layout.fragment_course, container, false);
        initViews();//初始化控件
        return rootView;
    }
}
