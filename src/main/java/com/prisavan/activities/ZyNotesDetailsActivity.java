/*
 * Shows one note fetched by configureId and configureChildId: onCreate reads the extras and sends
 * the request, and the reply's content and updateTime fill the two text views. The reply's id is
 * kept in noteId. Tapping the details layout opens MyBoughtCourseDetailActivity with the same
 * course extras and that id as catalogId.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.VolleyHttpUtil;

public class ZyNotesDetailsActivity extends BaseApiActivity implements View.OnClickListener {
    public TextView timeView,contentView;
    public LinearLayout detailsLayout;
    /**
     * noteId stays null until a successful reply sets it.
     */
    public String configureId,configureChildId, title,chapterTitle,type, courseId,lock,moduleId,noteId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zy_notes_details);
        courseId = getIntent().getStringExtra("courseId");
        title = getIntent().getStringExtra("Title");
        configureId = getIntent().getStringExtra("Id");
        configureChildId = getIntent().getStringExtra("ChildId");
        chapterTitle = getIntent().getStringExtra("chapterTitle");
        type = getIntent().getStringExtra("type");
        lock = getIntent().getStringExtra("lock");
        moduleId = getIntent().getStringExtra("moduleId");
        AppLog.logError("type = 1->",type);
        // The request goes out before initViews binds the views, so the response handler depends
        // on contentView and timeView being assigned by the time it runs.
        loadNoteDetails();
        initViews();
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.layout_notes_details){
            // lock is always sent as "0" whatever extra this screen received, courseTitle is
            // empty, and catalogId is noteId, which is null if the note has not loaded.
            startActivity(new Intent(this, MyBoughtCourseDetailActivity.class)
                    .putExtra("Title", title)
                    .putExtra("Id", configureId)
                    .putExtra("ChildId", configureChildId)
                    .putExtra("chapterTitle", chapterTitle)
                    .putExtra("type",type)
                    .putExtra("lock", "0")
                    .putExtra("courseId", courseId)
                    .putExtra("courseTitle", "")
                    .putExtra("moduleId", moduleId)
                    .putExtra("catalogId", noteId));
        }
    }

    public final void loadNoteDetails() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("configureId",configureId);
        map.put("configureChildId",configureChildId);
        // Opens the loading dialog that both callbacks dismiss first.
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/zy/getNoteByconfigureId", "获取笔记详情", map,
                s -> handleNoteResponse(s),
                volleyError -> handleNoteError(volleyError));
    }

    /**
     * A missing errcode reads as 0 and is handled as success; missing content or updateTime become
     * empty strings, clearing the views.
     */
    private void handleNoteResponse(String response) {
        dismissDialogs();
        try {
            JSONObject object = new JSONObject(response);
            int errcode = object.optInt("errcode");
            String errmsg = object.optString("errmsg");
            if (errcode == 0) {
                final String content = object.optString("content");
                final String updateTime = object.optString("updateTime");
                noteId=object.optString("id");
                // The text update is posted through runOnUiThread, so the views are written on the
                // UI thread whatever thread delivered the reply.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentView.setText(content);
                        timeView.setText(updateTime);
                    }
                });
            } else {
                // On a non-zero errcode only a toast with errmsg appears; the views and noteId
                // keep their values.
                Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Invalid JSON is only printed; the user sees no message.
            e.printStackTrace();
        }
    }

    private void handleNoteError(VolleyError error) {
        dismissDialogs();
        // A network failure shows a toast and leaves the screen as it is, with no retry.
        showToast(R.string.network_error);
    }
    public final void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackClick(v));
        detailsLayout = (LinearLayout) findViewById(R.id.layout_notes_details);
        detailsLayout.setOnClickListener(this);
        timeView = (TextView ) findViewById(R.id.tv_time);
        contentView = (TextView) findViewById(R.id.tv_content);
    }
}
