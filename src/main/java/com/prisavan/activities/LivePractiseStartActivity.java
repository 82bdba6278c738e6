/*
 * Shows the start page of a practice: the practice id and paper id come from the intent, and
 * together with the account session, uid and channel the practice id is posted to /zy/getTaskInfo.
 * A successful reply fills the category, join count, title and task title views. The start button
 * passes the practice id, paper id and task title to HomeworkPaperLauncher.start, so the task
 * title stays null until a reply has succeeded.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.DebouncedClickListener;
import app.util.HomeworkPaperLauncher;
import app.util.VolleyHttpUtil;

public class LivePractiseStartActivity extends BaseApiActivity {


    public TextView categoryTitle,joinNum,title,task_title;
    /**
     * These strings are filled from the intent extras and the task-info reply; taskTitle is later
     * reused when the practice starts.
     */
    public String paperId,categoryTitles,joinNums,titles,taskTitle,practiseId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_practise_start);
        readIntentExtras(getIntent());
        initViews();
        requestTaskInfo();
    }

    public final void readIntentExtras(Intent intent) {
        // Both values come from the "id" and "mPaperId" extras and are null when those extras are
        // missing.
        practiseId = intent.getStringExtra("id");
        paperId = intent.getStringExtra("mPaperId");
    }

    public final void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);

        TextView tv_start_question = (TextView) findViewById(R.id.tv_start_question);
        categoryTitle =  (TextView) findViewById(R.id.categoryTitle);
        joinNum = (TextView) findViewById(R.id.joinNum);
        title = (TextView) findViewById(R.id.title);
        task_title =  (TextView) findViewById(R.id.task_title);

        tv_start_question.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                HomeworkPaperLauncher.start(context, className, practiseId, paperId,taskTitle,false,false);
            }
        });
    }

    private void onBackClick(View view) {
        finish();
    }

    public final void requestTaskInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("market", App.channelName);
        params.put("id", practiseId);
        params.put("from", "androidapp");

        // A successful response body goes to parseStartInfo, and a Volley failure goes to
        // onTaskInfoError.
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/zy/getTaskInfo",
                "【随堂练习】获取开始页", params, contentStr -> parseStartInfo(contentStr),
                error -> onTaskInfoError(error));

    }




    private void onTaskInfoError(VolleyError error) {
        showToast(R.string.network_error);
    }

    private void parseStartInfo(String contentStr) {
        // Any dialogs showing are dismissed before the body is parsed, whatever the result.
        dismissDialogs();
        try {
            JSONObject jsonPaper = new JSONObject(contentStr);
            int errcode = jsonPaper.optInt("errcode");
            String errmsg = jsonPaper.optString("errmsg");
            // optInt returns 0 when "errcode" is missing, so a reply without that field is treated
            // as success.
            if (errcode == 0) {
                categoryTitles = jsonPaper.optString("categoryTitle");
                joinNums = jsonPaper.optString("joinNum");
                titles = jsonPaper.optString("title");
                taskTitle = jsonPaper.optString("taskTitle");
                AppLog.info("info==",titles+joinNums+categoryTitles);
                categoryTitle.setText(categoryTitles);
                joinNum.setText(joinNums);
                title.setText(titles);
                task_title.setText(taskTitle);
            } else {
                // A nonzero errcode shows the server's errmsg and leaves the views unchanged.
                showErrorMessage(errmsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(R.string.network_error);
        }
    }


}
