/*
 * Lists the host activity's videos and lets the user cache them for offline viewing through one of
 * two back ends, chosen by the activity's videoSource ("1" or "3"). Outside edit mode, a tapped
 * row is stored in selectedBean and looked up in the activity's cached lists. A match is stopped,
 * played or restarted; otherwise a POST fetches download info into videoUrl or bjyVid/bjyToken,
 * and message 1 on handler5 then calls startDownload. The same handler reruns refreshRunnable
 * every 2 seconds from view creation until onDestroy, reloading both cached lists and redrawing
 * visible rows.
 */
package com.prisavan.download.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.talnono.R;

import app.download.adapter.ChooseVideoDownloadAdapter;
import app.download4.DownloadCacheHelper;
import app.download4.DownloadChecker;
import app.ui.BaseDialog;
import app.ui.CustomToast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baijiayun.download.constant.DownloadType;
import com.prisavan.App;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.VIPCoursesActivity;
import cn.talnono.baijiayun.activity.BaiJiaYunOfflineVodPlayAct;
import com.prisavan.bean.ChooseVideoDownBean;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.activities.VideoChooseDownloadActivity;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.question.QuestionVideoActNew;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

import app.settings.SettingsManager;

import app.util.VolleyHttpUtil;

public class ChooseVideoDownFragment extends BaseFragmentNew {
    /**
     * Set only by checkWifi and read by startDownload, so it reflects the network at the moment a
     * download begins.
     */
    public boolean isWifi;
    public VideoChooseDownloadActivity activity;
    public ListView listView;
    public ChooseVideoDownloadAdapter adapter;
    /**
     * Decoded address for source "1" downloads; cleared before each request so handler5 sees only
     * the latest response.
     */
    public String videoUrl;
    /**
     * Row last tapped outside edit mode; handleExistingDownload, requestVideoUrls, handler5 and
     * startDownload all read it, so it must be set before any of them runs.
     */
    public ChooseVideoDownBean selectedBean;
    /**
     * Source "3" credentials filled from the response's bjy_list; both must be non-empty for
     * handler5 to start a download.
     */
    public String bjyToken;
    public String bjyVid;

    public long lastRequestTime = 0;  // 记录上次请求的时间
    private static final int REQUEST_INTERVAL = 1500;  // 最小请求间隔（毫秒）

    //获取下载地址后的回调
    public Handler handler5 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 is sent only after a successful response. Any videoSource other than
                // "1" or "3" falls through and does nothing.
                case 1:
                    if (TextUtils.equals("1", activity.videoSource)) {
                        if (!TextUtils.isEmpty(videoUrl)) {
                            startDownload();
                        } else { //视频暂无下载地址
                            CustomToast.makeToast(context, selectedBean.getDownloadtitle() + "视频暂无下载地址", Toast.LENGTH_LONG).show();
                        }

                    } else if (TextUtils.equals("3", activity.videoSource)) {
                        if (!TextUtils.isEmpty(bjyToken) && !TextUtils.isEmpty(bjyVid)) {
                            startDownload();
                        } else { //视频暂无下载地址
                            CustomToast.makeToast(context, selectedBean.getDownloadtitle() + "视频暂无下载地址", Toast.LENGTH_LONG).show();
                        }

                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be VideoChooseDownloadActivity, otherwise a
        // ClassCastException is thrown. Almost every method here reads that activity's public
        // fields.
        activity = (VideoChooseDownloadActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_video_down, container, false);
        // initListView runs before the first refresh is posted, so listView and adapter are set by
        // the time refreshRunnable first runs.
        initListView(view);
        // 开始下载状态的定时刷新
        handler5.postDelayed(refreshRunnable, 2000);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 移除定时刷新任务
        if (refreshRunnable != null) {
            // Without this removal the self-reposting runnable would keep touching listView and
            // the activity after the fragment is gone.
            handler5.removeCallbacks(refreshRunnable);
        }
    }

    /**
     * Any active network whose type is not Wi-Fi, and having no network at all, both leave isWifi
     * false.
     */
    public final void checkWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo() returns null when no network is connected, so it is checked
        // before getType() is called.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            isWifi = true;
        } else {
            isWifi = false;

        }
    }

    // 处理下载点击事件，统一管理下载状态
    public final void handleDownloadClick(DownloadInfo downloadInfo) {
        if (TextUtils.equals("1", activity.videoSource)) {
            switch (downloadInfo.getAlystate()) {
                case 0:
                case 1:
                    // 停止下载
                    activity.downloadInfoDao.stopDownload(downloadInfo);
                    break;
                case 2:
                    // 进入本地播放界面
                    Intent intent = QuestionVideoActNew.createIntent(context);
                    // The local player receives the kp id as vid and the saved file path, flagged
                    // as local and cached.
                    intent.putExtra("vid", downloadInfo.getAlyurlid());
                    intent.putExtra("videoPath", downloadInfo.getFilesavepath());
                    intent.putExtra("title", downloadInfo.getDownloadtitle());
                    intent.putExtra("isLocal", true);
                    intent.putExtra("isCached", true);
                    startActivity(intent);
                    break;
                case 3:
                case 4:
                    // 重新开始下载
                    try {
                        // The restart passes every stored field back to the DAO, so the new task
                        // keeps the same course, commodity and module ids and save path as the old
                        // record.
                        activity.downloadInfoDao.startVideoDownload(
                                downloadInfo.getAlyurl(),
                                downloadInfo.getCategorytitle(), downloadInfo.getCategoryid(),
                                downloadInfo.getCoursetitle(), downloadInfo.getCourseid(),
                                downloadInfo.getCommoditytitle(), downloadInfo.getCommodityid(),
                                downloadInfo.getModuletitle(), downloadInfo.getModuleid(),
                                downloadInfo.getDownloadtitle(), downloadInfo.getTier(),
                                downloadInfo.getFirsttitle(), downloadInfo.getSecondtitle(),
                                downloadInfo.getAlyurlid(), downloadInfo.getFilesavepath(),
                                downloadInfo.isAutoResume(), downloadInfo.isAutoRename()
                        );
                    } catch (DbException e) {
                        e.printStackTrace();
                        CustomToast.makeToast(context, "下载失败，请重试！", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        } else if (TextUtils.equals("3", activity.videoSource)) {
            switch (downloadInfo.getBjystate()) {
                case 0:
                case 1:

                    activity.bjyInfoDao.stop(downloadInfo);
                    break;
                case 4:
                    // 进入本地播放界面
                    startActivity(new Intent(context, BaiJiaYunOfflineVodPlayAct.class)
                            .putExtra("vid", downloadInfo.getFilesavepath())
                            .putExtra("title", downloadInfo.getDownloadtitle())
                            .putExtra("token", downloadInfo.getBjytoken())
                            .putExtra("BJYlocal", true));
                    break;
                case 2:
                case 3:
                    // 重新开始下载
                    activity.bjyInfoDao.start(downloadInfo);
                    break;
            }
        }

    }

    /**
     * Walks the list in order and keeps overwriting videoUrl, so the last entry with a url wins.
     * It stops at the first entry that has no url key, leaving whatever earlier entries set.
     */
    public final void parseVideoUrls(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            // optJSONObject returns null for non-object entries, in which case has() would throw a
            // NullPointerException.
            if (!object.has("url")) return;

            // 提取原始的 URL
            String rawUrl = object.optString("url");

            // 对 URL 进行解码
            try {
                // Percent-escapes are decoded as UTF-8. For example, "a%2Fb.mp4" becomes "a/b.mp4"
                // before it is used as a download address.
                videoUrl = URLDecoder.decode(rawUrl, "utf-8");
            } catch (UnsupportedEncodingException e) {
                // 解码失败时使用原始 URL
                videoUrl = rawUrl;
                e.printStackTrace();
            }
        }
    }

    public final void handleExistingDownload() {
        if (TextUtils.equals("1", activity.videoSource)) {
            // At the end of each non-matching pass info is reset to null. After the loop it
            // therefore holds the first match, or null when nothing matched or the list was empty.
            DownloadInfo info = null;
            for (int i = 0; i < activity.videoCachedList.size(); i++) {
                info = activity.videoCachedList.get(i);
                // Match on courseId, commodityId, moduleId and kpid, each compared on its own.
                if (TextUtils.equals(activity.courseId, info.getCourseid()) && TextUtils.equals(activity.commodityId, info.getCommodityid())
                        && TextUtils.equals(activity.moduleId, info.getModuleid()) && TextUtils.equals(selectedBean.getKpid(), info.getAlyurlid())) {
                    break;
                }
                info = null;
            }
            if (info != null) {
                handleDownloadClick(info);
            } else {
                // Clearing the stale address first means that if the response carries no url,
                // handler5 shows the "no download address" toast instead of downloading a previous
                // video.
                videoUrl = null;
                requestVideoUrls();
            }
        } else if (TextUtils.equals("3", activity.videoSource)) {
            DownloadInfo info = null;
            for (int i = 0; i < activity.bjyCachedList.size(); i++) {
                info = activity.bjyCachedList.get(i);
                // Source "3" records are matched on their bjy video id against the row's kpid,
                // where source "1" uses the alyurlid.
                if (TextUtils.equals(info.getCourseid(), activity.courseId) && TextUtils.equals(info.getCommodityid(), activity.commodityId)
                        && TextUtils.equals(info.getModuleid(), activity.moduleId) && TextUtils.equals(info.getBjytvid(), selectedBean.getKpid())) {
                    break;
                }
                info = null;
            }
            if (info != null) {
                handleDownloadClick(info);
            } else {
                // Both credentials are cleared for the same reason as videoUrl, so a response
                // without bjy_list data cannot reuse a previous video's token.
                bjyToken = null;
                bjyVid = null;
                requestVideoUrls();
            }
        }
    }

    /**
     * Guards first, then posts the request. The cap counts both cached lists whatever the current
     * source. For example, 60 source "1" entries plus 40 source "3" entries make 100 and block any
     * further request.
     */
    public void requestVideoUrls() {
        int maxNum = 100;
        int cacheNum = activity.videoCachedList.size() + activity.bjyCachedList.size();
        if (cacheNum >= maxNum) {
            CustomToast.makeToast(context, "您最多只能缓存" + maxNum + "个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
            return;
        }

        // 防止短时间内多次请求
        if (System.currentTimeMillis() - lastRequestTime < REQUEST_INTERVAL) {
            return;
        }

        // The timestamp is taken when the request is sent, not when it ends, so even a failed
        // request blocks the next one for 1.5 seconds.
        lastRequestTime = System.currentTimeMillis();

        // 构建请求参数
        HashMap<String, String> map = new HashMap<>();
        map.put("courseid", activity.courseId);
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("definition", SettingsManager.getInstance().getDefinition(context));
        // The tapped row's kpid is sent as channelnumber, and the activity's moduleId as type.
        map.put("channelnumber", selectedBean.getKpid());
        map.put("type", activity.moduleId);

        // 显示加载动画
        showLoading(false);

        // 发起网络请求
        VolleyHttpUtil.sendPostRequest(context, tag, App.apiBaseUrl + "/knowPoint/getVideocodeBatch", "【章节课】批量获取视频地址", map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The loading view is dismissed on every response path before the body is
                        // parsed, including error codes and JSON failures.
                        dismissLoading(); // 关闭加载动画
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            int errcode = jsonObject.optInt("errcode");
                            String errmsg = jsonObject.optString("errmsg");

                            if (errcode == 0) {
                                // 处理请求成功的数据
                                if (TextUtils.equals(activity.videoSource, "3")) {
                                    if (jsonObject.has("bjy_list")) {
                                        JSONArray bjyList = jsonObject.optJSONArray("bjy_list");
                                        if (bjyList != null) {
                                            // 解析百家云视频信息
                                            for (int i = 0; i < bjyList.length(); i++) {
                                                JSONObject object = bjyList.optJSONObject(i);
                                                JSONObject parameters = object.optJSONObject("parameters");
                                                // Each pass overwrites the pair, so with several
                                                // entries the last one's vid and token are used. An
                                                // entry without a parameters object makes
                                                // optJSONObject return null, and the next call
                                                // throws a NullPointerException.
                                                bjyVid = parameters.optString("vid");
                                                bjyToken = parameters.optString("token");
                                            }
                                            // 通知开始下载
                                            handler5.sendEmptyMessage(1);
                                        }
                                    }
                                } else {
                                    if (jsonObject.has("list")) {
                                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                                        // 添加空值检查以防止异常
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            // An empty or absent array leaves videoUrl null, which
                                            // was cleared earlier, so the message below leads to
                                            // the no-address toast.
                                            parseVideoUrls(jsonArray);
                                        }

                                        // 通知开始下载
                                        handler5.sendEmptyMessage(1);
                                    }
                                }
                            } else if (errcode == 10004) {
                                // 处理购买相关逻辑
                                context.getResources();
                                // Error 10004 offers a purchase dialog. The confirm button opens
                                // VIPCoursesActivity for the activity's category, and the cancel
                                // button only dismisses loading.
                                activity.showTwoButtonAlertCancelable(
                                        context.getResources().getString(R.string.buy_course_title),
                                        context.getResources().getString(R.string.buy_course_content),
                                        context.getResources().getString(R.string.buy_course_title), new BaseDialog.ButtonCallback() {
                                            @Override
                                            public void onButtonClick(int which, View v) {
                                                Intent intent = new Intent(context, VIPCoursesActivity.class);
                                                intent.putExtra("CateID", activity.categoryId);
                                                context.startActivity(intent);
                                            }
                                        }, context.getResources().getString(R.string.buy_course_cancel), new BaseDialog.ButtonCallback() {
                                            @Override
                                            public void onButtonClick(int which, View v) {
                                                dismissLoading();
                                            }
                                        }, true);
                            } else if (errcode == 10003) {
                                // 处理未签署协议的逻辑
                                getResources();
                                // Error 10003 offers to open SignAnAgreementActivity for the
                                // current course with "from" set to false. The back button only
                                // dismisses loading.
                                activity.showTwoButtonAlertCancelable(
                                        null,
                                        "您还未签署相关协议，\n请签署后再来学习。",
                                        "立即签署", new BaseDialog.ButtonCallback() {
                                            @Override
                                            public void onButtonClick(int which, View v) {
                                                context.startActivity(
                                                        new Intent(context, SignAnAgreementActivity.class)
                                                                .putExtra("courseId", activity.courseId)
                                                                .putExtra("from", false)
                                                );
                                            }
                                        }, "返 回", new BaseDialog.ButtonCallback() {
                                            @Override
                                            public void onButtonClick(int which, View v) {
                                                dismissLoading();
                                            }
                                        }, true);
                            } else {
                                // 处理其他错误信息
                                showMessage(errmsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not valid JSON gets the same generic network-error
                            // toast as a transport failure.
                            showToast(R.string.network_error);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoading();
                        showToast(R.string.network_error);

                    }
                });
    }

    public final void initListView(View view) {
        listView = (ListView) view.findViewById(R.id.choose_down_listview);
        // The adapter is built on activity.videoBeans itself, so refreshRunnable's index into that
        // list matches the list positions.
        adapter = new ChooseVideoDownloadAdapter(activity, activity.videoBeans);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChooseVideoDownBean downBean = (ChooseVideoDownBean) parent.getItemAtPosition(position);
                // In edit mode a tap toggles membership in the activity's selectedBeans. It sets
                // the row's checkbox directly through the holder stored in the view tag, then lets
                // the activity refresh its selection UI.
                if (activity.isEditing) {
                    if (activity.isSelected(downBean)) {
                        activity.selectedBeans.remove(downBean);
                        ((ChooseVideoDownloadAdapter.ChooseItemHolder) view.getTag()).checkBox.setChecked(false);
                    } else {
                        activity.selectedBeans.add(downBean);
                        ((ChooseVideoDownloadAdapter.ChooseItemHolder) view.getTag()).checkBox.setChecked(true);
                    }
                    activity.refreshSelectionUi();
                } else {
                    // Outside edit mode the row is stored before handleExistingDownload runs,
                    // because that method and everything after it read selectedBean.
                    selectedBean = downBean;
                    handleExistingDownload();
                }
            }
        });
    }

    /**
     * The null check allows this to be called before onCreateView has built the adapter.
     */
    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // 开始下载
    public final void startDownload() {
        // Refreshes isWifi immediately before passing it to the download helpers.
        checkWifi();
        if (TextUtils.equals("1", activity.videoSource)) {
            // Source "1" caches from videoUrl. The kpid is passed as the record's id, the same
            // field handleExistingDownload later matches against alyurlid.
            DownloadCacheHelper.cacheVideo(
                    activity, isWifi, videoUrl,
                    activity.categoryTitle, activity.categoryId,
                    activity.courseTitle, activity.courseId,
                    activity.commodityTitle, activity.commodityId,
                    activity.moduleTitle, activity.moduleId,
                    selectedBean.getDownloadtitle(), activity.grade,
                    selectedBean.getFirsttitle(), selectedBean.getSecondtitle(),
                    selectedBean.getKpid(), true, true
            );
        } else if (TextUtils.equals("3", activity.videoSource)) {
            // Source "3" goes through DownloadChecker with the fetched bjyVid and bjyToken and
            // DownloadType.Video. The kpid is passed as well, matching the bjytvid lookup in
            // handleExistingDownload.
            DownloadChecker.checkLimitAndDownloadOption(
                    true, activity,
                    isWifi, activity.categoryTitle,
                    activity.categoryId, activity.courseTitle,
                    activity.courseId, activity.commodityTitle,
                    activity.commodityId, activity.moduleTitle,
                    activity.moduleId, selectedBean.getDownloadtitle(),
                    activity.grade, selectedBean.getFirsttitle(),
                    selectedBean.getSecondtitle(), selectedBean.getKpid(),
                    bjyVid, bjyToken, true, true, DownloadType.Video
            );
        }
    }

    // 刷新视频按钮状态
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Both cached lists are reloaded from the DAOs on every pass. This keeps
            // handleExistingDownload and the cache cap in requestVideoUrls in line with downloads
            // that change in the background.
            activity.videoCachedList = activity.downloadInfoDao.getAllInfoList("1");
            activity.bjyCachedList = activity.bjyInfoDao.getAllInfoList();
            int firstVisibleItem = listView.getFirstVisiblePosition();
            int lastVisibleItem = listView.getLastVisiblePosition();
            // lastVisible is -1 when no rows are laid out, which skips the loop.
            if (lastVisibleItem >= 0) {
                for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                    // Child views are indexed from the first visible row. For example, with
                    // first=5 and last=9, children 0 to 4 show videoBeans 5 to 9.
                    View itemView = listView.getChildAt(i - firstVisibleItem);
                    if (itemView != null) {
                        Object tag = itemView.getTag();
                        adapter.updateItemState(activity.videoBeans.get(i), (ChooseVideoDownloadAdapter.ChooseItemHolder) tag);
                    }
                }
            }
            // 延迟2秒执行一次刷新任务
            handler5.postDelayed(this, 2000);
        }
    };
}
