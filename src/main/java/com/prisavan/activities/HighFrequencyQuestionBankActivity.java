/*
 * Fetches a course's question banks from /study/getHighFrequencyList each time the screen resumes
 * and lists them. Gson reads the whole response into a HighQuestion and the bankList array into
 * HighFrequencyQuestionBankData items. Both go, with courseId, into a new
 * HighFrequencyQuestionBankAdapter. The list shows emptyText while it has no rows, and a failed
 * request's message replaces that text.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.HighFrequencyQuestionBankData;
import com.prisavan.bean.HighQuestion;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.HighFrequencyQuestionBankAdapter;
import cn.talnono.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A course's high-frequency question banks (module 20 预测试题 / 21 考前押题): the knowledge-point bank and the
 * error-prone bank, each with its validity or its buy button; a bought bank's points open their last paper.
 * selectedType is the analysis mode the papers open in ("0" practice).
 */
public class HighFrequencyQuestionBankActivity extends BaseApiActivity implements View.OnClickListener {
    /**
     * Tags the bank request, so onJsonSuccess and sendErrorMessage act only on responses carrying
     * this id, after the base class has seen them.
     */
    private static final int REQUEST_BANKS = 1;

    public String courseId;
    public String type;
    public String selectedType = "0";
    public ListView bankListView;
    public TextView emptyText;
    public HighQuestion question;
    /**
     * Cleared and refilled on each success, so repeated resumes never stack duplicate banks. The
     * adapter receives this same list instance.
     */
    public List<HighFrequencyQuestionBankData> questionBanks = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_frequency_question_bank);
        courseId = getIntent().getStringExtra("courseId");
        type = getIntent().getStringExtra("type");
        String title = getIntent().getStringExtra("typeTitle");
        ((TextView) findViewById(R.id.high_frequency_title)).setText(TextUtils.isEmpty(title) ? "高频题库" : title);
        findViewById(R.id.high_frequency_back).setOnClickListener(this);
        bankListView = (ListView) findViewById(R.id.high_frequency_list);
        emptyText = (TextView) findViewById(R.id.high_frequency_empty);
        // With an empty view set, emptyText shows whenever the list has no adapter or an empty
        // one, including before the first response arrives.
        bankListView.setEmptyView(emptyText);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A bank bought on the services screen shows as bought on return.
        requestBanks();
    }

    public final void requestBanks() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        // A missing courseId is sent as an empty string and a missing type falls back to "20", so
        // no parameter is ever null.
        params.put("courseid", courseId == null ? "" : courseId);
        params.put("type", type == null ? "20" : type);
        requestApiWithIndex(App.baseUrl + "/study/getHighFrequencyList", "【考试与课程】获取高频题库", params, REQUEST_BANKS);
    }

    @Override
    public void onJsonSuccess(JSONObject json, int requestId) {
        super.onJsonSuccess(json, requestId);
        if (requestId != REQUEST_BANKS) {
            return;
        }
        Gson gson = new Gson();
        question = gson.fromJson(json.toString(), HighQuestion.class);
        questionBanks.clear();
        // optJSONArray gives null when bankList is absent or not an array. The list then stays
        // empty and the empty view shows.
        JSONArray banks = json.optJSONArray("bankList");
        if (banks != null) {
            List<HighFrequencyQuestionBankData> list = gson.fromJson(banks.toString(),
                    new TypeToken<List<HighFrequencyQuestionBankData>>() {
                    }.getType());
            questionBanks.addAll(list);
        }
        // A new adapter is set on every response, so it always pairs the latest HighQuestion with
        // the refilled list.
        bankListView.setAdapter(new HighFrequencyQuestionBankAdapter(this, question, questionBanks, courseId));
    }

    @Override
    public void sendErrorMessage(int requestId, int errorCode, String message) {
        super.sendErrorMessage(requestId, errorCode, message);
        // An empty or null message leaves the current empty text unchanged.
        if (requestId == REQUEST_BANKS && !TextUtils.isEmpty(message)) {
            emptyText.setText(message);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.high_frequency_back) {
            finish();
        }
    }
}
