/*
 * Shows a paged, pull-to-refresh list of evening papers of type "1", filtered by a tab label and
 * sortable by date, and drives the host activity's audio player from it. initViews wires up the
 * list, the sort button, the play-all button and the tab bar, then calls loadPapers. loadPapers
 * posts the current type, label, sortType and pageIndex. The reply goes to handleResponse, which
 * calls updatePaperList to replace or extend paperList, match play flags to the current track and
 * rebuild the tabs. Callers must set isRefresh and pageIndex before each loadPapers call, because
 * the reply handling reads them to choose between clearing and appending. startPlayback turns the
 * entries that have audio into the player's playlist.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.EveningPaperActivity;
import com.prisavan.bean.EveningPaper;
import com.prisavan.service.PlayerService;
import com.prisavan.view.TabBarView;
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
import app.util.DebouncedClickListener;
import app.util.VolleyHttpUtil;

/**
 * 描述：晚报列表--综合晚报
 */
public class New_EveningPaperFragment extends BaseFragmentNew implements XListView.XListViewListener {

    public TextView updateText; // 更新多少期
    public TabBarView tabBar;// 顶部TABBAR
    public XListView listView; // 报列表
    public List<String> tabLabels = new ArrayList<>(); // 标签
    /**
     * Index into tabLabels; updateTabs applies it to the tab bar again after each rebuild, so the
     * highlight survives a reload.
     */
    public int selectedTab = 0;
    public View rootView;
    /**
     * True means the next tap on the sort button switches to sortType "1"; false means it switches
     * back to "0".
     */
    public boolean sortFlag = true;
    public ArrayList<EveningPaper.EveningList> paperList; // 晚报列表
    /**
     * 1-based page number; onLoadMore raises it before the request, and both failure paths lower
     * it again.
     */
    public int pageIndex = 1;
    public String type = "1"; // 分类（1综合晚报，2热门科目）
    public String label = ""; // 综合晚报标签
    public String sortType = "0"; // 排序方式，0默认排序，1日期正序
    /**
     * True makes updatePaperList clear paperList before adding the reply's rows; false appends
     * them as a further page.
     */
    public boolean isRefresh; // 刷新标识
    public EveningPaperAdapter3 adapter;
    /**
     * Position within the audio-only playlist built in startPlayback, not within paperList.
     */
    public int playIndex;
    public EveningPaperActivity activity;
    /**
     * Labels from the latest reply; updateTabs puts "全部" in front of them to form tabLabels.
     */
    public List<String> labelList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.new_fragment_evening_paper, null);
        // The cast requires the host to be an EveningPaperActivity; its playerBinder and current
        // track name are used throughout the play logic.
        activity = (EveningPaperActivity) getActivity();
        initViews();
        return rootView;
    }

    public void initViews() {
        // 更新了多少期
        updateText = (TextView) rootView.findViewById(R.id.update_number);
        // 科目分类标签
        tabBar = (TabBarView) rootView.findViewById(R.id.evening_tab);
        // 列表
        listView = (XListView) rootView.findViewById(R.id.list_paper);
        // Load-more starts enabled; updatePaperList turns it on or off from the reply's total page
        // count.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);

        // 日期排序
        rootView.findViewById(R.id.evening_sort).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // A sort change restarts at page 1 and replaces the list instead of appending to
                // it.
                isRefresh = true;
                pageIndex = 1;
                // Toggles between the two orders, e.g. first tap sets "1" (date ascending), second
                // tap sets "0" again.
                if (sortFlag) {
                    sortFlag = false;
                    setSortType("1");// 正序显示
                    loadPapers();
                } else {
                    sortFlag = true;// 默认排序
                    setSortType("0");
                    loadPapers();
                }
            }
        });

        //全部播放
        rootView.findViewById(R.id.play_flag_title).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                playAll();
            }
        });


        // createAdapter also stores the adapter in the field, which updatePaperList and playAll
        // use later.
        listView.setAdapter(createAdapter());
        listView.setEmptyView(rootView.findViewById(R.id.no_questions_layout));
        // Created before the first loadPapers, because the reply handlers clear and fill this
        // list.
        paperList = new ArrayList<>();
        bindTabListener();
        loadPapers();


    }


    /**
     * 全部播放
     */
    public final void playAll() {

        // Whatever is playing stops before the new playlist is built.
        activity.playerBinder.stopPlayback();
        if (paperList != null && paperList.size() > 0) {
            // A local that hides the field; it only counts whether the first entry with audio has
            // been marked yet.
            int playIndex = 0;
            for (int i = 0; i < paperList.size(); i++) {
                // Only the first entry with audio "1" is flagged as playing, e.g. flags
                // "0","1","1" mark just the second row.
                if (paperList.get(i).getIsUploadAudio().equals("1") && playIndex == 0) {
                    paperList.get(i).setPlay(true);
                    playIndex++;
                } else {
                    paperList.get(i).setPlay(false);
                }
            }
            adapter.setItems(paperList);
            // isFirst true starts the playlist at position 0, the same entry that was just
            // flagged.
            startPlayback("", true);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-down always reloads page 1 and replaces the list.
        isRefresh = true;
        pageIndex = 1;
        loadPapers();
    }

    @Override
    public void onLoadMore() {
        // Load-more requests the next page and appends; if it fails, the handlers lower pageIndex
        // again, so page 3 failing leaves it at 2.
        isRefresh = false;
        pageIndex++;
        loadPapers();
    }

    public final void bindTabListener() {
        // The tab bar reports each tab view with its position; bindTabClick attaches the click
        // handling to that view.
        tabBar.setOnItemListener((v, postion) -> {
            bindTabClick(v, postion);
        });
    }

    private void bindTabClick(View v, int postion) {
        // 点击标签后 重置刷新标识、标签和页码
        v.setOnClickListener(view -> onTabSelected(postion, view));
    }

    /**
     * Picking a tab resets to page 1 and replaces the list; position 0 is "全部", which loadPapers
     * sends as no label filter.
     */
    private void onTabSelected(int position, View v) {
        tabBar.setSelectedPostion(position);
        selectedTab = position;
        isRefresh = true;
        label = tabLabels.get(position);
        pageIndex = 1;
        loadPapers();
    }

    /**
     * 请求试卷列表
     */
    public final void loadPapers() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        // An empty label or "全部" leaves out the label parameter, so the server returns every
        // label.
        if (!"".equals(label) && !"全部".equals(label)) {
            map.put("label", label);
        }
        map.put("type", type); // 分类（1综合晚报，2热门科目）
        map.put("sortType", sortType); // 排序方式，0默认排序，1日期正序
        map.put("pageIndex", String.valueOf(pageIndex));
        // Page size is fixed at 10 rows per request.
        map.put("pageSize", "10");
        // The spinner is dismissed in both handleResponse and handleError.
        showLoading(true);
        VolleyHttpUtil.sendPostRequest(context, "New_EveningPaperFragment",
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
        // Dismissed before parsing, so the spinner also closes when the reply is not valid JSON.
        dismissLoading();
        try {
            JSONObject json = new JSONObject(response);
            // optInt yields 0 when errcode is absent, so such a reply takes the success path.
            int errcode = json.optInt("errcode");
            String errmsg = json.optString("errmsg");
            if (errcode == 0) {
                Gson gson = new Gson();
                EveningPaper evenningPaper = gson.fromJson(response, EveningPaper.class);
                finishRefresh(true);
                updatePaperList(evenningPaper);
            } else {
                finishRefresh(false);
                // Only a failed load-more undoes its page increment; a refresh is already on page
                // 1.
                if (!isRefresh && pageIndex > 1) pageIndex--;
                CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            // After a parse failure only the stack trace is printed; the list, pageIndex and pull
            // indicators stay as they are.
            e.printStackTrace();
        }
    }

    public final void updatePaperList(EveningPaper evenningPaper) {
        // A refresh, sort change or tab change replaces the rows; load-more keeps them and
        // appends.
        if (isRefresh) {
            paperList.clear();
        }
        // More pages remain while pageIndex is below totalPage, e.g. page 2 of 3 keeps load-more
        // on, page 3 of 3 turns it off.
        if (pageIndex < evenningPaper.getTotalPage())
            listView.setPullLoadEnable(true);
        else
            listView.setPullLoadEnable(false);

        // 标签列表
        labelList = evenningPaper.getLabelList();
        // 刷新列表
        paperList.addAll(evenningPaper.getList());
        // Play flags are synced only while a player exists and is playing; otherwise the flags
        // from the reply are kept.
        if (activity != null && activity.getPlayer() != null) {

            if (activity.playerBinder.isPlaying()) {
                for (int i = 0; i < paperList.size(); i++) {
                    // Entries are matched by id against the activity's current track name; all
                    // others are marked not playing.
                    if (paperList.get(i).getId().equals(activity.getCurrentTrackName())) {
                        paperList.get(i).setPlay(true);
                    } else {
                        paperList.get(i).setPlay(false);
                    }
                }
            }
        }
        // The adapter also gets the query state along with the rows.
        adapter.setData(paperList, type, label,  sortType, pageIndex);


        updateTabs(labelList, evenningPaper, type, label,  sortType, pageIndex);

    }

    public void updateTabs(List<String> labelList, EveningPaper paper, String type, String label,
                           String sortType, int pageIndex) {
        // Tabs are rebuilt on every reply, with "全部" always at index 0 ahead of the server's
        // labels.
        tabLabels.clear();
        tabLabels.add("全部");
        tabLabels.addAll(labelList);
        tabBar.setData(tabLabels);
        tabBar.setSelectedPostion(selectedTab);
        updateText.setText("(已更新" + paper.getMaxPeriod() + "期)");
    }


    /**
     * Stops both pull indicators; only a successful load stamps the refresh time.
     */
    public void finishRefresh(boolean b) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (b) {
            String time = AppUtils.formatNow("yyyy-MM-dd HH:mm:ss");
            listView.setRefreshTime(time);
        }
    }

    public EveningPaperAdapter3 createAdapter() {
        // Tapping a row's play control: if a track is playing, the same row pauses it and another
        // row stops it and starts a playlist at that row. If nothing is playing and no track is
        // set, playback starts. A paused same row resumes and shows the floating window; a paused
        // other row stops and restarts at the new row.
        adapter = new EveningPaperAdapter3(context, new EveningPaperAdapter3.OnPaperPlayListener() {
            @Override
            public void onPlay(int position, EveningPaper.EveningList paper) {

                if (activity.playerBinder.isPlaying()) {
                    // 如果点击的是同一个
                    if (paper.getId().equals(activity.getCurrentTrackName())) {
                        activity.playerBinder.pausePlayback();
                    } else {
                        activity.playerBinder.stopPlayback();
                        startPlayback(paper.getId(), false);
                    }

                } else {
                    if (activity.getCurrentTrackName().equals(""))
                        startPlayback(paper.getId(), false);
                    else {
                        // 如果点击的是同一个 （同一个暂停了 点另外的可以播放）
                        if (paper.getId().equals(activity.getCurrentTrackName())) {
                            activity.playerBinder.resumePlayback();
                            activity.showSuspendedWindow();
                        } else {
                            activity.playerBinder.stopPlayback();
                            startPlayback(paper.getId(), false);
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
    public final void startPlayback(String id, boolean isFirst) {
        // loadingFlag is static on BaseApiActivity, so PlayerService is started only when no
        // screen has set the flag yet.
        if (!BaseApiActivity.loadingFlag) {
            BaseApiActivity.loadingFlag = true;
            activity.startService(new Intent(activity, PlayerService.class));
        }


        // Three parallel lists, filled in step with each other, hold only the entries whose
        // isUploadAudio is "1".
        List<String> list = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < paperList.size(); i++) {
            if (paperList.get(i).getIsUploadAudio().equals("1")) {
                list.add(paperList.get(i).getAudioMaterial());
                ids.add(paperList.get(i).getId());
                // For a tapped row, playIndex becomes its position among audio entries, e.g. flags
                // [1,0,1] with the third id tapped gives ids size 2, so playIndex 1; if no id
                // matches, the old value remains.
                if (!isFirst) {
                    if (id.equals(paperList.get(i).getId())) {
                        playIndex = ids.size() - 1;
                    }
                }

                names.add(paperList.get(i).getTitle());

            }
        }
        // If no entry has audio, the player is left untouched.
        if (list.size() > 0) {
            // From play-all the playlist starts at 0; from a row tap it starts at playIndex.
            if (isFirst)
                activity.playerBinder.setMorningPaper(list, 0, list.size());
            else
                activity.playerBinder.setMorningPaper(list, playIndex, list.size());

            activity.playerBinder.setIds(ids);
            activity.playerBinder.setTitles(names);
            // Playback restarts only after the urls, ids and titles are set.
            activity.playerBinder.restartPlayback();
            activity.playerBinder.setPlayMode(0);
            activity.playerBinder.setWindowMode(true);
            // The current query and the full paperList go to the binder along with the playlist.
            activity.playerBinder.setEveningPaper(type, label, sortType, pageIndex, 2, paperList);
            activity.showSuspendedWindow();
        }

    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    /**
     * Marks only the current track's row with isPlay and clears every other row; it does nothing
     * when the list is empty or no track is set.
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
     * A network failure stops the indicators and undoes a load-more page increment before the
     * toast.
     */
    private void handleError(VolleyError error) {
        dismissLoading();
        finishRefresh(false);
        if (!isRefresh && pageIndex > 1) pageIndex--;
        showToast(R.string.network_error);
    }

}
