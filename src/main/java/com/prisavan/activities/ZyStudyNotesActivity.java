/*
 * Lists the notes of one course. loadNotes posts the course id with a page index and a page size
 * of 1000, and handleNotesResponse maps each entry of the reply's list array to a NotesDataBean
 * with Gson. showNotes appends them to the adapter, except during a pull-to-refresh, when the old
 * notes are cleared first. pageIndex is shared by the refresh listener and loadNextPage, and
 * tapping a note opens ZyNotesDetailsActivity.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.NotesDataBean;
import com.prisavan.view.VpSwipeRefreshLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.NotesAdapter;
import app.ui.CustomToast;
import app.util.VolleyHttpUtil;

/**
 * 卓优笔记列表
 */

public class ZyStudyNotesActivity extends BaseApiActivity implements View.OnClickListener {
    public String courseId;
    public NotesAdapter notesAdapter;
    /**
     * The page number; pull-to-refresh resets it to 1.
     */
    public int pageIndex = 1;
    public VpSwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zy_study_notes);

        courseId = getIntent().getStringExtra("courseId");

        initViews();
        // The first load uses page 1 and is not a refresh, so its notes are appended to the empty
        // adapter.
        loadNotes(pageIndex);

    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {

    }

    public final void initViews(){
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackClick(v));
        notesAdapter = new NotesAdapter();
        final ListView listView = (ListView) findViewById(R.id.list_study_notes);
        listView.setAdapter(notesAdapter);
        // The empty view appears whenever the adapter holds no notes.
        listView.setEmptyView(findViewById(R.id.no_notes_layout));

        refreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.study_notes_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        // Pull-to-refresh reloads the first page.
        refreshLayout.setOnRefreshListener(() -> { pageIndex = 1; loadNotes(pageIndex); });
        notesAdapter.setOnNoteClickListener((notesData, position) -> openNoteDetails(notesData, position));
    }

    /**
     * The parameter shadows the field, so the caller decides the page; the value is sent as a
     * decimal string.
     */
    public void loadNotes(int pageIndex) {
        HashMap<String,String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("market", App.market);
        map.put("courseId",courseId);
        map.put("pageIndex",pageIndex+"");
        map.put("pageSize","1000");
        // Opens the loading dialog that both callbacks dismiss.
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/zy/getNoteList", "【卓优】获取笔记列表", map,
                s -> handleNotesResponse(s),
                volleyError -> handleNotesError(volleyError));
    }
    private void handleNotesResponse(String response) {
        dismissDialogs();
        try {
            JSONObject object = new JSONObject(response);
            int errcode = object.optInt("errcode");
            String errmsg = object.optString("errmsg");
            // optInt gives 0 when errcode is missing, so such a reply goes down the success path.
            if (errcode == 0) {

                List<NotesDataBean> notesList = new ArrayList<>();
                JSONArray cartArray = object.optJSONArray("list");
                for (int i = 0; i < cartArray.length(); i++) {
                    try {
                        // A JSONException while reading one entry is printed and that entry
                        // skipped; the remaining entries are still added.
                        JSONObject object1 = (JSONObject) cartArray.get(i);
                        NotesDataBean bean = new Gson().fromJson(object1.toString(), NotesDataBean.class);
                        notesList.add(bean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The refresh spinner is stopped in showNotes, which also uses it to decide
                // between replacing and appending.
                showNotes(notesList);
            } else {
                // On an error the refresh spinner is stopped here as well.
                refreshLayout.setRefreshing(false);
                CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleNotesError(VolleyError error) {
        dismissDialogs();
        // A network failure also stops the refresh spinner.
        refreshLayout.setRefreshing(false);
        showToast(R.string.network_error);
    }

    public void showNotes(List<NotesDataBean> notesList) {
        // The refreshing flag must be read before it is cleared. While refreshing, the old notes
        // are dropped, so 3 shown notes and a 2-note reply leave 2; otherwise, a 2-note reply
        // after those 3 leaves 5.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
            notesAdapter.notes.clear();
        }
        // New notes are added to the shown ones; a refresh replaces them.
        notesAdapter.addNotes(ZyStudyNotesActivity.this, notesList);
    }

    //刷新数据
    public final void loadNextPage() {
        // pageIndex is incremented before the request and is not rolled back if it fails; only a
        // pull-to-refresh resets it to 1.
        pageIndex++;
        loadNotes(pageIndex);
    }

    private void openNoteDetails(NotesDataBean notesData, int position) {
        // The catalog title fills both Title and chapterTitle, type is turned into a string, and
        // lock is fixed at "0".
        startActivity(new Intent(this, ZyNotesDetailsActivity.class)
                .putExtra("Title", notesData.getCatalogTitle())
                 .putExtra("Id", notesData.getConfigureId())
                 .putExtra("ChildId", notesData.getConfigureChildId())
                 .putExtra("chapterTitle", notesData.getCatalogTitle())
                 .putExtra("type", notesData.getType()+"")
                 .putExtra("lock", "0")
                 .putExtra("courseId", courseId)
                 .putExtra("moduleId",notesData.getModuleId()));
    }
}
