/*
 * Loads the promotion FAQ entries from the server as soon as the screen opens and shows them in a
 * ListView. onCreate calls initViews, which binds the list and calls loadData, which calls
 * loadRules. loadRules sends a request with no parameters under code 111. onJsonSuccess turns each
 * element of the reply's "list" array into a ProblemData with Gson, appends it to problemList, and
 * builds a new adapter over that list. initStatusBar sets a fixed status bar colour when light
 * status bar mode cannot be set.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.ListView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.ProblemData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.PermissionUtil;

import app.adapter.RecommendationRulesAdapter;

public class RecommendationRulesActivity extends BaseApiActivity {
    public ListView rules_lv;

    /**
     * Parsed entries are appended here. The adapter is built over this same list object.
     */
    public List<ProblemData> problemList = new ArrayList<>();
    public RecommendationRulesAdapter rulesAdapter;

    /**
     * 加载推广常见问题
     */
    public void loadRules() {
        HashMap<String, String> paramsModify = new HashMap<String, String>();
        requestApiWithIndex(App.baseUrl + "/fanli/getCommonProblem", "【推荐有礼】推广常见问题", paramsModify, 111);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommendation_rules);
        initViews();
    }

    public final void initViews() {
        rules_lv = findViewById(R.id.rules_lv);

        loadData();
    }

    @Override
    public void onJsonSuccess(JSONObject obj, int requestCode) {
        super.onJsonSuccess(obj, requestCode);
        switch (requestCode) {
            case 111:
                // The "list" array is expected in the response. If the key is missing,
                // an empty array is used so the list is shown empty.
                JSONArray jsonArray = obj.optJSONArray("list");
                if (jsonArray == null) {
                    jsonArray = new JSONArray();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each array element is turned back into a JSON string so Gson can map its
                    // fields onto ProblemData.
                    ProblemData problemData = new Gson().fromJson(jsonArray.optJSONObject(i).toString(), ProblemData.class);
                    problemList.add(problemData);
                }
                // A new adapter is set after the loop, so the list appears only once every entry
                // has been parsed.
                rulesAdapter = new RecommendationRulesAdapter(context, problemList);
                rules_lv.setAdapter(rulesAdapter);
                break;
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // The fixed colour is applied only when setStatusBarLightMode reports false.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    //进入界面开始查询
    public final void loadData() {
        // Runs once from initViews. This screen has no refresh.
        loadRules();
    }
}
