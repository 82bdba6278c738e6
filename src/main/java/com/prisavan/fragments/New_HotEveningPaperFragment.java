/*
 * Shows a paged, pull-to-refresh list of evening papers of type "2" in the same layout as the
 * general list, but hides the tab and sort header, so every request has no label and the default
 * order. initViews wires up the list and calls loadPapers, and handleResponse passes a successful
 * reply to updatePaperList. updatePaperList replaces or appends rows depending on isRefresh and
 * matches play flags to the activity's current track. Tapping a row's play control goes through
 * createAdapter's listener to startPlayback, which builds the audio-only playlist starting at the
 * tapped row. pageIndex and isRefresh are the shared state that each request path sets first.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.EveningPaperActivity;
import com.prisavan.bean.EveningPaper;
import com.prisavan.service.PlayerService;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.EveningPaperAdapter3;
import app.ui.CustomToast;
import app.util.AppUtils;
import app.util.VolleyHttpUtil;

/**
 * 描述：晚报列表--热门科目
 */
public class New_HotEveningPaperFragment extends BaseFragmentNew implements XListView.XListViewListener {

    public XListView listView; // 报列表
    public View rootView;
    public ArrayList<EveningPaper.EveningList> paperList; // 晚报列表
    public int pageIndex = 1;
    /**
     * Fixed at "2"; the general list uses "1".
     */
    public String type = "2"; // 分类（1综合晚报，2热门科目）
    /**
     * Stays empty because this screen has no tabs, so loadPapers never sends a label.
     */
    public String label = ""; // 综合晚报标签
    public String sortType = "0"; // 排序方式，0默认排序，1日期正序
    public boolean isRefresh; // 刷新标识
    public EveningPaperAdapter3 adapter;
    public RelativeLayout topLayout; // 标签父布局
    public EveningPaperActivity activity;
    /**
     * Position within the audio-only playlist, kept from one startPlayback call to the next.
     */
    public int playIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.new_fragment_evening_paper, null);
        activity = (EveningPaperActivity) getActivity();
        initViews();
        return rootView;
    }

    public void initViews() {

        // The shared layout's header holds tabs and sorting, which this list does not use, so it
        // is hidden.
        topLayout = (RelativeLayout) rootView.findViewById(R.id.rel_top);
        topLayout.setVisibility(View.GONE);

        // 列表
        listView = (XListView) rootView.findViewById(R.id.list_paper);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setAdapter(createAdapter());
        // Keeps rows already held by this fragment instance when its view is built again.
        if (paperList == null)
            paperList = new ArrayList<>();
        loadPapers();

    }

    @Override
    public void onRefresh() {
        // Pull-down reloads page 1 and replaces the list.
        isRefresh = true;
        pageIndex = 1;
        loadPapers();
    }

    @Override
    public void onLoadMore() {
        // Raised before the request; the failure paths lower it again.
        isRefresh = false;
        pageIndex++;
        loadPapers();
    }

    /**
     * 请求试卷列表
     */
    public final void loadPapers() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        // With label always empty here, this condition never adds a label parameter.
        if (!"".equals(label) && !"全部".equals(label)) {
            map.put("label", label);
        }
        map.put("type", type); // 分类（1综合晚报，2热门科目）
        map.put("sortType", sortType); // 排序方式，0默认排序，1日期正序
        map.put("pageIndex", String.valueOf(pageIndex));
        map.put("pageSize", "10");
        // Dismissed in handleResponse or handleError.
        showLoading(true);
        VolleyHttpUtil.sendPostRequest(context, "New_HotEveningPaperFragment",
                App.apiBaseUrl + "/zy/getZyEveningPaperList", "获取星禾晚报列表", map, response -> {
                    handleResponse(response);
                }, error -> {
                    handleError(error);
                });
    }

    /**
     * 处理试卷列表响应
     */
    private void handleResponse(String response) {
        dismissLoading();
        try {
            JSONObject json = new JSONObject(response);
            // A missing errcode reads as 0 and is treated as success.
            int errcode = json.optInt("errcode");
            String errmsg = json.optString("errmsg");
            if (errcode == 0) {
                Gson gson = new Gson();
                EveningPaper evenningPaper = gson.fromJson(response, EveningPaper.class);
                finishRefresh(true);
                updatePaperList(evenningPaper);
            } else {
                finishRefresh(false);
                // Only a failed load-more undoes its page increment.
                if (!isRefresh && pageIndex > 1) pageIndex--;
                CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            // After a parse failure the list, page and pull indicators are left unchanged.
            e.printStackTrace();
        }
    }

    public final void updatePaperList(EveningPaper evenningPaper) {
        // A refresh clears the rows; load-more appends.
        if (isRefresh) {
            paperList.clear();
        }
        // Load-more stays on while pageIndex is below totalPage, e.g. 1 of 2 on, 2 of 2 off.
        if (pageIndex < evenningPaper.getTotalPage())
            listView.setPullLoadEnable(true);
        else
            listView.setPullLoadEnable(false);

        // 刷新列表
        paperList.addAll(evenningPaper.getList());
        // Reads activity.playerBinder directly, so the binder must already exist when a reply
        // arrives.
        if (activity.playerBinder.isPlaying()) {
            for (int i = 0; i < paperList.size(); i++) {
                if (paperList.get(i).getId().equals(activity.getCurrentTrackName())) {
                    paperList.get(i).setPlay(true);
                } else {
                    paperList.get(i).setPlay(false);
                }
            }
        }
        // Query state is passed to the adapter along with the rows.
        adapter.setData(paperList, type, label, sortType, pageIndex);
    }

    public void finishRefresh(boolean b) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (b) {
            String time = AppUtils.formatNow("yyyy-MM-dd HH:mm:ss");
            listView.setRefreshTime(time);
        }
    }

    public EveningPaperAdapter3 createAdapter() {
        // Row play tap: if a track is playing, the same row pauses it and another row stops it and
        // starts at that row. If nothing is playing and no track is set, playback starts. A paused
        // same row resumes and shows the floating window; a paused other row stops and restarts at
        // the new row.
        adapter = new EveningPaperAdapter3(context, new EveningPaperAdapter3.OnPaperPlayListener() {
            @Override
            public void onPlay(int position, EveningPaper.EveningList paper) {

                if (activity.playerBinder.isPlaying()) {
                    // 如果点击的是同一个
                    if (paper.getId().equals(activity.getCurrentTrackName())) {
                        activity.playerBinder.pausePlayback();
                    } else {
                        activity.playerBinder.stopPlayback();
                        startPlayback(paper.getId());
                    }

                } else {
                    if (activity.getCurrentTrackName().equals(""))
                        startPlayback(paper.getId());
                    else {
                        // 如果点击的是同一个 （同一个暂停了 点另外的可以播放）
                        if (paper.getId().equals(activity.getCurrentTrackName())) {
                            activity.playerBinder.resumePlayback();
                            activity.showSuspendedWindow();
                        } else {
                            activity.playerBinder.stopPlayback();
                            startPlayback(paper.getId());
                        }
                    }
                }

            }
        });
        return adapter;
    }

    /**
     * 开始播放列表
     */
    public final void startPlayback(String id) {
        // The static flag makes only the first caller start PlayerService.
        if (!BaseApiActivity.loadingFlag) {
            BaseApiActivity.loadingFlag = true;
            activity.startService(new Intent(activity, PlayerService.class));
        }

        List<String> list = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();

        // Only entries with isUploadAudio "1" enter the playlist, in list order.
        for (int i = 0; i < paperList.size(); i++) {
            if (paperList.get(i).getIsUploadAudio().equals("1")) {
                list.add(paperList.get(i).getAudioMaterial());
                ids.add(paperList.get(i).getId());
                // Playlist position of the tapped row, e.g. flags [0,1,1] with the third id tapped
                // gives playIndex 1; with no match the previous value is used.
                if (id.equals(paperList.get(i).getId())) {
                    playIndex = ids.size() - 1;
                }
                names.add(paperList.get(i).getTitle());
            }
        }
        // With no audio entries the player is not touched.
        if (list.size() > 0) {
            activity.playerBinder.setMorningPaper(list, playIndex, list.size());
            activity.playerBinder.setIds(ids);
            activity.playerBinder.setTitles(names);
            // Restarted after urls, ids and titles are set, so the new playlist plays.
            activity.playerBinder.restartPlayback();
            activity.playerBinder.setPlayMode(0);
            activity.playerBinder.setWindowMode(true);
            activity.playerBinder.setEveningPaper(type, label,  sortType, pageIndex, 2, paperList);
            activity.showSuspendedWindow();
        }

    }

    /**
     * Sets only the current track's row from isPlay and clears every other row; it skips an empty
     * list or an empty track name.
     */
    public void updatePlayState(boolean isPlay) {
        if (paperList != null && paperList.size() > 0 && !activity.getCurrentTrackName().isEmpty()) {
            for (int i = 0; i < paperList.size(); i++) {
                if (paperList.get(i).getId().equals(activity.getCurrentTrackName())) {
                    if (isPlay)
                        paperList.get(i).setPlay(true);
                    else
                        paperList.get(i).setPlay(false);
                } else {
                    paperList.get(i).setPlay(false);
                }
            }
            adapter.setItems(paperList);
        }
    }

    /**
     * A network failure stops the indicators, undoes a load-more increment and shows the network
     * error text.
     */
    private void handleError(VolleyError error) {
        dismissLoading();
        finishRefresh(false);
        if (!isRefresh && pageIndex > 1) pageIndex--;
        showToast(R.string.network_error);
    }
}
