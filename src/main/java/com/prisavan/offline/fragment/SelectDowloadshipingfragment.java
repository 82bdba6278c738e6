/*
 * Lets the user pick course videos for offline download from an expandable chapter list and keeps
 * the list's downloaded marks current. Picking one video, or tapping download-all on a lesson or
 * chapter, collects vids and drops unbought, already-downloaded and over-limit entries. The vids
 * go to requestVideoUrl, which posts them to the server; a matching reply fills the URL or token
 * lists and sends message 11 to handler14. handler14 then runs startDownload or startBatchDownload
 * according to batchMode. refreshTask runs every five seconds, rereading the host activity's
 * download lists and redrawing counts, storage labels, flags and the cache-all button, while grade
 * "3" or "2" picks a three-level or two-level list and videoSource 3 switches lookups and
 * downloads to the Baijiayun (bjy) path.
 */
package com.prisavan.offline.fragment;

import app.cache.ChapterDownloadAdapter;
import app.cache.ChapterDownloadAdapter4;

import android.annotation.SuppressLint;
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
import android.widget.ExpandableListView;
import android.widget.Toast;

import app.download.DownloadHelper;
import app.download.DownloadLauncher;

import app.download2.VideoCacheHelper;
import app.download2.VideoCourseCacheHelper;

import app.download4.FileUtils;


import app.ui.BaseDialog;
import app.ui.CustomToast;

import app.util.DateUtil;
import app.util.VolleyHttpUtil;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baijiayun.download.constant.DownloadType;
import com.prisavan.App;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.offline.activity.ChapterClassDowloadActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import app.settings.SettingsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen fragment that reads and writes the public fields of its host activity (course data,
 * download lists, counters, bottom bar and labels) instead of keeping its own copies, so onCreate
 * must have run before any listener or the refresh task touches activity.
 */
@SuppressLint("ValidFragment")
public class SelectDowloadshipingfragment extends BaseFragmentNew
        implements ExpandableListView.OnGroupExpandListener,
        ChapterDownloadAdapter4.ChildSelectListener,
        ChapterDownloadAdapter4.OnChildDownloadListener,
        ChapterDownloadAdapter4.GroupDownloadListener,
        ChapterDownloadAdapter.DownloadClickListener {
    /**
     * Host activity, cast in onCreate; attaching the fragment to any other activity type throws
     * ClassCastException there.
     */
    public ChapterClassDowloadActivity activity;
    public ExpandableListView listView;
    /**
     * Set by initList only for grade "3" courses and null otherwise, which is why refreshTask
     * checks it before notifying.
     */
    public ChapterDownloadAdapter4 threeLevelAdapter;
    /**
     * Set only for grade "2" courses; since initList picks one branch, at most one of the two
     * adapters is non-null.
     */
    public ChapterDownloadAdapter twoLevelAdapter;
    /**
     * Address used by a single non-bjy download, taken from entry 0 of the last reply as the raw
     * JSON string, not the decoded copy kept in downloadUrls.
     */
    public String firstUrl;
    /**
     * Vid and display name of the last single pick; startDownload reads them when message 11
     * arrives, not when the request was sent.
     */
    public String currentVid;
    public String currentFileName;
    /**
     * Vid, token and channel number from entry 0 of the last bjy reply; together they drive the
     * single-video bjy download.
     */
    public String firstVid;
    public String firstToken;
    public String firstChannel;
    /**
     * True when the number of finished matches equals the number of list items; refreshTask uses
     * it to grey out and disable the cache-all button.
     */
    public boolean allDownloaded;
    /**
     * Decides what message 11 starts: false after a single pick, true after a lesson, chapter or
     * group download; every entry point sets it before calling requestVideoUrl.
     */
    public boolean batchMode = false;
    /**
     * Decoded addresses from the last non-bjy reply, in reply order; the batch cache helper
     * receives the whole list.
     */
    public ArrayList<String> downloadUrls = new ArrayList<>();
    /**
     * Three lists filled from the same bjy reply, one entry per reply item at the same index, and
     * cleared together on each new bjy reply.
     */
    public ArrayList<String> bjyVids = new ArrayList<>();
    public ArrayList<String> bjyTokens = new ArrayList<>();
    public ArrayList<String> bjyChannels = new ArrayList<>();
    /**
     * Refreshed by updateWifiState right before each download call and handed to the download
     * helpers.
     */
    public boolean isWifi;
    /**
     * Third-level videos chosen by a lesson or group download; filtered in place, then read by
     * downloadLessons when the reply arrives.
     */
    public ArrayList<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> selectedLessons = new ArrayList<>();
    /**
     * Second-level items chosen by a chapter download in the two-level list; filtered in place and
     * read by downloadChapters.
     */
    public ArrayList<ChaptersAndLessons.ListBean.OnelistBean> selectedChapters = new ArrayList<>();
    /**
     * Last batch key: the remaining vids joined with "|", exactly as sent as channelnumber.
     */
    public String selectedVidList;
    /**
     * Handler bound to the looper of the thread that builds the fragment; it turns server replies
     * into download starts and also schedules refreshTask.
     */
    public Handler handler14 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // batchMode is read when the message is handled, not when the request went out, so a
            // click in between changes which start runs.
            if (msg.what == 11) {
                if (!SelectDowloadshipingfragment.this.batchMode) {
                    SelectDowloadshipingfragment.this.startDownload();
                } else {
                    SelectDowloadshipingfragment.this.startBatchDownload();
                }
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Reloads the activity's finished and unfinished lists for the current source on every tick;
     * the size, flag, label, list and button redraw happens only when contentType is 1.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // videoSource 3 reads finished and unfinished infos from the bjy manager; any other
            // value reads the plain video manager's lists.
            if (SelectDowloadshipingfragment.this.activity.videoSource == 3) {
                SelectDowloadshipingfragment.this.activity.downloadedBjyVideos = SelectDowloadshipingfragment.this.activity.baijiayunDownloadManager.getFinishedInfos();
                SelectDowloadshipingfragment.this.activity.downloadingBjyVideos = SelectDowloadshipingfragment.this.activity.baijiayunDownloadManager.getUnfinishedInfos();
            } else {
                SelectDowloadshipingfragment.this.activity.downloadedVideos = SelectDowloadshipingfragment.this.activity.videoDownloadManager.getDownloadedList();
                SelectDowloadshipingfragment.this.activity.downloadingVideos = SelectDowloadshipingfragment.this.activity.videoDownloadManager.getDownloadingList();
            }

            // Sum of unfinished plain videos, PDFs and bjy videos; only one of the two video lists
            // is reloaded per tick, so the other adds whatever the activity already holds.
            SelectDowloadshipingfragment.this.activity.downloadCount = SelectDowloadshipingfragment.this.activity.downloadingVideos.size() + SelectDowloadshipingfragment.this.activity.downloadingPdfs.size() + SelectDowloadshipingfragment.this.activity.downloadingBjyVideos.size();
            // Zeroed on every tick; for contentType other than 1 it stays zero because
            // computeTotalFileSize is not called.
            SelectDowloadshipingfragment.this.activity.totalFileSize = 0L;
            if (SelectDowloadshipingfragment.this.activity.contentType == 1) {
                SelectDowloadshipingfragment.this.activity.computeTotalFileSize();
                // Flags and allDownloaded are recomputed before the adapters are notified below,
                // so the redraw sees the new values.
                SelectDowloadshipingfragment.this.updateDownAllFlags();
                SelectDowloadshipingfragment.this.updateAllDownloaded();
                // The badge is reset in both branches, and addCount runs only while something is
                // in progress; an exception from addCount is only logged.
                if (SelectDowloadshipingfragment.this.activity.downloadCount > 0) {
                    SelectDowloadshipingfragment.this.activity.bottomBar.reset();

                    try {
                        SelectDowloadshipingfragment.this.activity.bottomBar.addCount(SelectDowloadshipingfragment.this.activity.downloadCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    SelectDowloadshipingfragment.this.activity.bottomBar.reset();
                }

                // The downloaded total is formatted by app.download4.FileUtils, while free space
                // is read from storage each tick and formatted by app.download3.FileUtils.
                SelectDowloadshipingfragment.this.activity.downloadedTv.setText("已下载" + FileUtils.formatFileSize(SelectDowloadshipingfragment.this.activity.totalFileSize));
                SelectDowloadshipingfragment.this.activity.remainingTv.setText("剩余" + app.download3.FileUtils.formatSize(app.download3.FileUtils.getAvailableStorage(), false));
                if (SelectDowloadshipingfragment.this.threeLevelAdapter != null) {
                    SelectDowloadshipingfragment.this.threeLevelAdapter.notifyDataSetChanged();
                }

                if (SelectDowloadshipingfragment.this.twoLevelAdapter != null) {
                    SelectDowloadshipingfragment.this.twoLevelAdapter.notifyDataSetChanged();
                }

                // The button state is set on every tick in both directions, so deleting a download
                // re-enables it within five seconds.
                if (SelectDowloadshipingfragment.this.allDownloaded) {
                    SelectDowloadshipingfragment.this.activity.cacheAllTv.setEnabled(false);
                    SelectDowloadshipingfragment.this.activity.cacheAllTv.setTextColor(SelectDowloadshipingfragment.this.activity.getResources().getColor(R.color.gb3b3b3));
                    SelectDowloadshipingfragment.this.activity.cacheAllTv.setBackgroundResource(R.drawable.shape_undown_all);
                } else {
                    SelectDowloadshipingfragment.this.activity.cacheAllTv.setEnabled(true);
                    SelectDowloadshipingfragment.this.activity.cacheAllTv.setTextColor(SelectDowloadshipingfragment.this.activity.getResources().getColor(R.color.theme_bar_title));
                    SelectDowloadshipingfragment.this.activity.cacheAllTv.setBackgroundResource(R.drawable.delete_files_all_shape);
                }
            }

            // Reschedules itself every 5 seconds; the loop ends only when onDestroy clears
            // handler14.
            SelectDowloadshipingfragment.this.handler14.postDelayed(this, 5000L);
        }
    };
    /**
     * Time of the last accepted requestVideoUrl call in epoch milliseconds; the initial 0 lets the
     * first call through.
     */
    public long lastRequestTime = 0L;
    /**
     * Key of the last accepted request; onResponse drops replies whose key differs from it.
     */
    private String lastChannelNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields that go through activity are valid only after this cast.
        this.activity = (ChapterClassDowloadActivity) this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.selectdw_shiping_layout, container, false);
        this.listView = (ExpandableListView) view.findViewById(R.id.third_listview);
        // Shown by the list when its adapter has no items.
        this.listView.setEmptyView(view.findViewById(R.id.nodownvideo));
        this.initList(view);
        // The first refresh runs one second after the view is built; refreshTask keeps itself
        // going from then on.
        this.handler14.postDelayed(this.refreshTask, 1000L);
        return view;
    }

    /**
     * Computes download flags before the adapter is created so its first draw shows the correct
     * marks, then installs the adapter and listeners for the course grade; a grade other than "2"
     * or "3" leaves the list with no adapter.
     */
    public final void initList(View view) {
        this.updateDownAllFlags();
        this.updateAllDownloaded();
        // Grade "3" means chapter, lesson, video; the adapter reports single picks, lesson
        // downloads and chapter downloads back to this fragment through three listeners.
        if (TextUtils.equals("3", this.activity.classBean.getGrade())) {
            this.listView.setOnGroupExpandListener(this);
            this.threeLevelAdapter = new ChapterDownloadAdapter4(this.activity, this.activity.chaptersAndLessons);
            this.listView.setAdapter(this.threeLevelAdapter);
            this.threeLevelAdapter.setChildSelectListener(this);
            this.threeLevelAdapter.setChildDownloadListener(this);
            this.threeLevelAdapter.setGroupDownloadListener(this);
        } else if (TextUtils.equals("2", this.activity.classBean.getGrade())) {
            this.twoLevelAdapter = new ChapterDownloadAdapter(this.activity, this.activity.chaptersAndLessons);
            this.listView.setAdapter(this.twoLevelAdapter);
            // In grade "2" the children are videos themselves, so tapping a child is a
            // single-video download.
            this.listView.setOnChildClickListener(new android.widget.ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    SelectDowloadshipingfragment.this.batchMode = false;
                    ChaptersAndLessons.ListBean.OnelistBean classBean = SelectDowloadshipingfragment.this.activity.chaptersAndLessons.getList().get(groupPosition).getOnelist().get(childPosition);
                    SelectDowloadshipingfragment.this.currentVid = classBean.getVid();
                    SelectDowloadshipingfragment.this.currentFileName = DateUtil.joinNonEmpty(SelectDowloadshipingfragment.this.activity.chaptersAndLessons.getList().get(groupPosition).getOne(), null, classBean.getTitle());
                    // Only items whose isbuy or isfree equals "1" can be downloaded; anything else
                    // gets a toast and no request.
                    if (!TextUtils.equals(classBean.getIsbuy(), "1") && !TextUtils.equals(classBean.getIsfree(), "1")) {
                        CustomToast.makeToast(SelectDowloadshipingfragment.this.activity, "当前视频暂未购买，暂不支持下载~", Toast.LENGTH_SHORT).show();
                    } else if (VideoCacheHelper.isCacheable(SelectDowloadshipingfragment.this.context, SelectDowloadshipingfragment.this.currentVid)) {
                        CustomToast.makeToast(SelectDowloadshipingfragment.this.context, "您已缓存过该视频", Toast.LENGTH_LONG).show();
                    } else {
                        SelectDowloadshipingfragment.this.requestVideoUrl(SelectDowloadshipingfragment.this.currentVid);
                    }

                    // Returning true marks the click as handled, so the list does no default
                    // child-click handling.
                    return true;
                }
            });
            // The two-level adapter's own listener delivers chapter-wide downloads to
            // onDownloadClick.
            this.twoLevelAdapter.setClickListener(this);
        }

    }

    /**
     * Collapses all other groups so at most one chapter stays open; with 5 chapters and group 2
     * expanded, groups 0, 1, 3 and 4 collapse.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        for (int i = 0; i < this.activity.chaptersAndLessons.getList().size(); ++i) {
            if (i != groupPosition) {
                this.listView.collapseGroup(i);
            }
        }

    }

    /**
     * Single pick from the three-level list; the three positions index chapter, lesson and video
     * in chaptersAndLessons.
     */
    @Override
    public void onChildSelected(int chapterPosition, int lessonPosition, int videoPosition) {
        this.batchMode = false;
        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean videoBean = this.activity.chaptersAndLessons.getList().get(chapterPosition).getOnelist().get(lessonPosition).getTwolist().get(videoPosition);
        // The purchase check runs before currentVid and currentFileName change, so a rejected pick
        // leaves them as they were.
        if (!TextUtils.equals(videoBean.getIsbuy(), "1") && !TextUtils.equals(videoBean.getIsfree(), "1")) {
            CustomToast.makeToast(this.activity, "当前视频暂未购买，暂不支持下载~", Toast.LENGTH_SHORT).show();
        } else {
            this.currentVid = videoBean.getVid();
            this.currentFileName = DateUtil.joinNonEmpty(this.activity.chaptersAndLessons.getList().get(chapterPosition).getOne(), null, videoBean.getTitle());
            // A true result from isCacheable skips the server request, as in the two-level click
            // path.
            if (VideoCacheHelper.isCacheable(this.context, this.currentVid)) {
                CustomToast.makeToast(this.context, "您已缓存过该视频", Toast.LENGTH_LONG).show();
            } else {
                this.requestVideoUrl(this.currentVid);
            }
        }

    }

    /**
     * Replaces downloadUrls with the URL-decoded url of each reply entry, in order.
     */
    public final void parseUrls(JSONArray list) {
        if (this.downloadUrls != null && this.downloadUrls.size() > 0) {
            this.downloadUrls.clear();
        }

        for (int i = 0; i < list.length(); ++i) {
            JSONObject jsonObject = list.optJSONObject(i);
            // An entry without a "url" key stops parsing, leaving only the entries before it in
            // downloadUrls.
            if (!jsonObject.has("url")) {
                return;
            }

            String vurl = jsonObject.optString("url");

            // Decoding turns %-escapes back into characters, e.g. "a%2Fb" becomes "a/b"; utf-8 is
            // a charset every Java runtime supports, so the catch exists only for the checked
            // exception.
            try {
                vurl = URLDecoder.decode(vurl, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            this.downloadUrls.add(vurl);
            // Rewritten on each pass with the same value, the undecoded url of entry 0.
            this.firstUrl = list.optJSONObject(0).optString("url");
        }

    }

    /**
     * Download-all for one lesson in the three-level list: keeps its bought or free videos, drops
     * those already finished, trims to the 100-video limit and requests addresses for the rest
     * under one "|"-joined key.
     */
    @Override
    public void onChildDownload(ChaptersAndLessons.ListBean.OnelistBean onelist) {
        // Set first so the reply starts a batch download rather than a single one.
        this.batchMode = true;
        if (this.selectedLessons.size() > 0) {
            this.selectedLessons.clear();
        }

        // Kept in lesson order; only videos with isbuy or isfree equal to "1" pass.
        ArrayList<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> twolist = new ArrayList<>();

        int m;
        for (m = 0; m < onelist.getTwolist().size(); ++m) {
            ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean = onelist.getTwolist().get(m);
            if (TextUtils.equals(twolistBean.getIsbuy(), "1") || TextUtils.equals(twolistBean.getIsfree(), "1")) {
                twolist.add(twolistBean);
            }
        }

        this.selectedLessons.addAll(twolist);
        String tvid;
        int n;
        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean;
        // Finished bjy videos are matched by getTvid and plain ones by getUrlid, each against the
        // video's vid.
        if (this.activity.videoSource == 3) {
            for (m = 0; m < this.selectedLessons.size(); ++m) {
                twolistBean = this.selectedLessons.get(m);

                for (n = 0; n < this.activity.downloadedBjyVideos.size(); ++n) {
                    tvid = this.activity.downloadedBjyVideos.get(n).getTvid();
                    if (TextUtils.equals(twolistBean.getVid(), tvid)) {
                        this.selectedLessons.remove(m);
                        // After a removal m becomes -1, so the outer ++m restarts the scan at
                        // index 0 and no index is skipped as the list shrinks.
                        m = -1;
                        break;
                    }
                }
            }

            // Room left is 100 minus the finished count, and extra picks are removed from the end;
            // 95 finished and 8 selected leaves room for 5, so the last 3 go, and 100 or more
            // finished removes every pick.
            if (this.selectedLessons.size() > 100 - this.activity.downloadedBjyVideos.size()) {
                for (m = this.selectedLessons.size() - 1; m < this.selectedLessons.size() && this.selectedLessons.size() > 100 - this.activity.downloadedBjyVideos.size(); m = this.selectedLessons.size() - 1) {
                    this.selectedLessons.remove(m);
                }
            }

            // An empty list caused by the limit shows the limit toast; an empty list because
            // everything was already finished returns silently.
            if (this.selectedLessons.size() < 1 && this.activity.downloadedBjyVideos.size() >= 100) {
                CustomToast.makeToast(this.context, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
                return;
            }

            // Nothing left to request, so no server call is made and batchMode simply stays true.
            if (this.selectedLessons.size() < 1) {
                return;
            }
        } else {
            for (m = 0; m < this.selectedLessons.size(); ++m) {
                twolistBean = this.selectedLessons.get(m);

                for (n = 0; n < this.activity.downloadedVideos.size(); ++n) {
                    tvid = this.activity.downloadedVideos.get(n).getUrlid();
                    if (TextUtils.equals(twolistBean.getVid(), tvid)) {
                        this.selectedLessons.remove(m);
                        m = -1;
                        break;
                    }
                }
            }

            if (this.selectedLessons.size() > 100 - this.activity.downloadedVideos.size()) {
                for (m = this.selectedLessons.size() - 1; m < this.selectedLessons.size() && this.selectedLessons.size() > 100 - this.activity.downloadedVideos.size(); m = this.selectedLessons.size() - 1) {
                    this.selectedLessons.remove(m);
                }
            }

            if (this.selectedLessons.size() < 1 && this.activity.downloadedVideos.size() >= 100) {
                CustomToast.makeToast(this.context, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
                return;
            }

            if (this.selectedLessons.size() < 1) {
                return;
            }
        }

        // The separator goes before every vid except the first, so vids a, b and c give "a|b|c".
        StringBuffer sb = new StringBuffer();
        boolean isfirst = false;

        for (m = 0; m < this.selectedLessons.size(); ++m) {
            twolistBean = this.selectedLessons.get(m);
            if (isfirst && this.selectedLessons.size() > 0 && !this.selectedLessons.toString().endsWith("|")) {
                sb.append("|");
            }

            tvid = twolistBean.getVid();
            sb.append(tvid);
            isfirst = true;
        }

        // The same string becomes lastChannelNumber, the key the reply is matched against.
        this.selectedVidList = sb.toString();
        this.requestVideoUrl(this.selectedVidList);
    }

    /**
     * Download-all for a chapter in the two-level list: the same purchase filter, dedup, 100-video
     * trim and join as onChildDownload, applied to the chapter's second-level items and kept in
     * selectedChapters.
     */
    @Override
    public void onDownloadClick(ChaptersAndLessons.ListBean classbean) {
        this.batchMode = true;
        if (this.selectedChapters.size() > 0) {
            this.selectedChapters.clear();
        }

        ArrayList<ChaptersAndLessons.ListBean.OnelistBean> onelist = new ArrayList<>();

        int m;
        // Second-level items carry their own isbuy, isfree and vid here, because in this layout
        // they are the videos.
        for (m = 0; m < classbean.getOnelist().size(); ++m) {
            ChaptersAndLessons.ListBean.OnelistBean onelistBean = classbean.getOnelist().get(m);
            if (TextUtils.equals(onelistBean.getIsbuy(), "1") || TextUtils.equals(onelistBean.getIsfree(), "1")) {
                onelist.add(onelistBean);
            }
        }

        this.selectedChapters.addAll(onelist);
        String tvid;
        int n;
        ChaptersAndLessons.ListBean.OnelistBean onelistBean;
        // The same source split as the lesson path: getTvid for bjy finished entries, getUrlid
        // otherwise.
        if (this.activity.videoSource == 3) {
            for (m = 0; m < this.selectedChapters.size(); ++m) {
                onelistBean = this.selectedChapters.get(m);

                for (n = 0; n < this.activity.downloadedBjyVideos.size(); ++n) {
                    tvid = this.activity.downloadedBjyVideos.get(n).getTvid();
                    if (TextUtils.equals(onelistBean.getVid(), tvid)) {
                        this.selectedChapters.remove(m);
                        m = -1;
                        break;
                    }
                }
            }

            // The same trim from the end: 98 finished and 4 chosen keeps the first 2.
            if (this.selectedChapters.size() > 100 - this.activity.downloadedBjyVideos.size()) {
                for (m = this.selectedChapters.size() - 1; m < this.selectedChapters.size() && this.selectedChapters.size() > 100 - this.activity.downloadedBjyVideos.size(); m = this.selectedChapters.size() - 1) {
                    this.selectedChapters.remove(m);
                }
            }

            if (this.selectedChapters.size() < 1 && this.activity.downloadedBjyVideos.size() >= 100) {
                CustomToast.makeToast(this.context, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
                return;
            }

            if (this.selectedChapters.size() < 1) {
                return;
            }
        } else {
            for (m = 0; m < this.selectedChapters.size(); ++m) {
                onelistBean = this.selectedChapters.get(m);

                for (n = 0; n < this.activity.downloadedVideos.size(); ++n) {
                    tvid = this.activity.downloadedVideos.get(n).getUrlid();
                    if (TextUtils.equals(onelistBean.getVid(), tvid)) {
                        this.selectedChapters.remove(m);
                        m = -1;
                        break;
                    }
                }
            }

            if (this.selectedChapters.size() > 100 - this.activity.downloadedVideos.size()) {
                for (m = this.selectedChapters.size() - 1; m < this.selectedChapters.size() && this.selectedChapters.size() > 100 - this.activity.downloadedVideos.size(); m = this.selectedChapters.size() - 1) {
                    this.selectedChapters.remove(m);
                }
            }

            if (this.selectedChapters.size() < 1 && this.activity.downloadedVideos.size() >= 100) {
                CustomToast.makeToast(this.context, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
                return;
            }

            if (this.selectedChapters.size() < 1) {
                return;
            }
        }

        // Key built the same way; two items with vids x and y give "x|y".
        StringBuffer sb = new StringBuffer();
        boolean isfirst = false;

        for (m = 0; m < this.selectedChapters.size(); ++m) {
            onelistBean = this.selectedChapters.get(m);
            if (isfirst && this.selectedChapters.size() > 0 && !this.selectedChapters.toString().endsWith("|")) {
                sb.append("|");
            }

            tvid = onelistBean.getVid();
            sb.append(tvid);
            isfirst = true;
        }

        this.selectedVidList = sb.toString();
        this.requestVideoUrl(this.selectedVidList);
    }

    /**
     * Download-all for a whole chapter in the three-level list: flattens every lesson's videos,
     * then runs the same filter, dedup, trim and join steps as onChildDownload into
     * selectedLessons.
     */
    @Override
    public void onGroupDownload(ChaptersAndLessons.ListBean classBean) {
        this.batchMode = true;
        if (this.selectedLessons.size() > 0) {
            this.selectedLessons.clear();
        }

        ArrayList<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> twolist = new ArrayList<>();

        int m;
        int n;
        // Chapter order and then lesson order are kept, so the limit trim drops the chapter's last
        // videos first.
        for (m = 0; m < classBean.getOnelist().size(); ++m) {
            ChaptersAndLessons.ListBean.OnelistBean onelistBean = classBean.getOnelist().get(m);

            for (n = 0; n < onelistBean.getTwolist().size(); ++n) {
                ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean = onelistBean.getTwolist().get(n);
                if (TextUtils.equals(twolistBean.getIsbuy(), "1") || TextUtils.equals(twolistBean.getIsfree(), "1")) {
                    twolist.add(twolistBean);
                }
            }
        }

        this.selectedLessons.addAll(twolist);
        String tvid;
        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean;
        // Each video is compared with every finished entry for the current source, restarting
        // after each removal as in onChildDownload.
        if (this.activity.videoSource == 3) {
            for (m = 0; m < this.selectedLessons.size(); ++m) {
                twolistBean = this.selectedLessons.get(m);

                for (n = 0; n < this.activity.downloadedBjyVideos.size(); ++n) {
                    tvid = this.activity.downloadedBjyVideos.get(n).getTvid();
                    if (TextUtils.equals(twolistBean.getVid(), tvid)) {
                        this.selectedLessons.remove(m);
                        m = -1;
                        break;
                    }
                }
            }

            // Room is 100 minus finished videos; a chapter of 30 bought videos with 80 finished
            // keeps the first 20.
            if (this.selectedLessons.size() > 100 - this.activity.downloadedBjyVideos.size()) {
                for (m = this.selectedLessons.size() - 1; m < this.selectedLessons.size() && this.selectedLessons.size() > 100 - this.activity.downloadedBjyVideos.size(); m = this.selectedLessons.size() - 1) {
                    this.selectedLessons.remove(m);
                }
            }

            if (this.selectedLessons.size() < 1 && this.activity.downloadedBjyVideos.size() >= 100) {
                CustomToast.makeToast(this.context, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
                return;
            }

            if (this.selectedLessons.size() < 1) {
                return;
            }
        } else {
            for (m = 0; m < this.selectedLessons.size(); ++m) {
                twolistBean = this.selectedLessons.get(m);

                for (n = 0; n < this.activity.downloadedVideos.size(); ++n) {
                    tvid = this.activity.downloadedVideos.get(n).getUrlid();
                    if (TextUtils.equals(twolistBean.getVid(), tvid)) {
                        this.selectedLessons.remove(m);
                        m = -1;
                        break;
                    }
                }
            }

            if (this.selectedLessons.size() > 100 - this.activity.downloadedVideos.size()) {
                for (m = this.selectedLessons.size() - 1; m < this.selectedLessons.size() && this.selectedLessons.size() > 100 - this.activity.downloadedVideos.size(); m = this.selectedLessons.size() - 1) {
                    this.selectedLessons.remove(m);
                }
            }

            if (this.selectedLessons.size() < 1 && this.activity.downloadedVideos.size() >= 100) {
                CustomToast.makeToast(this.context, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
                return;
            }

            if (this.selectedLessons.size() < 1) {
                return;
            }
        }

        // Joined key for the whole chapter, e.g. three remaining videos v1, v2 and v3 give
        // "v1|v2|v3".
        StringBuffer sb = new StringBuffer();
        boolean isfirst = false;

        for (m = 0; m < this.selectedLessons.size(); ++m) {
            twolistBean = this.selectedLessons.get(m);
            if (isfirst && this.selectedLessons.size() > 0 && !this.selectedLessons.toString().endsWith("|")) {
                sb.append("|");
            }

            tvid = twolistBean.getVid();
            sb.append(tvid);
            isfirst = true;
        }

        this.selectedVidList = sb.toString();
        this.requestVideoUrl(this.selectedVidList);
    }

    /**
     * channelNumber is either one vid or a "|"-joined list of vids. Calls repeating the same
     * channelNumber within 1.5 seconds of the last accepted one are dropped silently, and the time
     * is stamped before the request is sent. Replies to earlier requests are ignored.
     */
    public void requestVideoUrl(final String channelNumber) {
        // Ignore repeated requests within 1.5 seconds
        if (!TextUtils.equals(channelNumber, this.lastChannelNumber) || System.currentTimeMillis() - this.lastRequestTime >= 1500L) {
            // Updating lastChannelNumber here also makes any reply still in flight for an older
            // key be ignored in onResponse.
            this.lastRequestTime = System.currentTimeMillis();
            this.lastChannelNumber = channelNumber;
            // Form fields: course id, account uid and session id, the preferred definition, the
            // vid key and the class module as type.
            HashMap<String, String> params = new HashMap<>();
            params.put("courseid", this.activity.course.getId());
            params.put("uid", App.loadAccount(this.context).getUid());
            params.put("sessionid", App.loadAccount(this.context).getSessionid());
            params.put("definition", SettingsManager.getInstance().getDefinition(this.context));
            params.put("channelnumber", channelNumber);
            params.put("type", this.activity.classBean.getModule());
            // Only the error path and the dialogs' cancel buttons dismiss loading; a successful
            // reply leaves that to the download helpers.
            VolleyHttpUtil.sendPostRequest(this.context, this.tag, App.apiBaseUrl + "/knowPoint/getVideocodeBatch", "【章节课】批量获取视频地址", params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!TextUtils.equals(channelNumber, SelectDowloadshipingfragment.this.lastChannelNumber)) {
                        return;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        // errcode 0 means success, 10004 and 10003 open dialogs, and any other
                        // value shows errmsg; a missing errcode reads as 0 through optInt.
                        int code = jsonObject.optInt("errcode");
                        String msg = jsonObject.optString("errmsg");
                        if (code == 0) {
                            JSONArray list;
                            // For videoSource 3 only "bjy_list" is read; a code-0 reply without it
                            // does nothing, and the same holds for other sources without "list".
                            if (SelectDowloadshipingfragment.this.activity.videoSource == 3) {
                                if (jsonObject.has("bjy_list")) {
                                    list = jsonObject.optJSONArray("bjy_list");
                                    if (list == null || list.length() == 0) {
                                        return;
                                    }

                                    // All three lists are cleared together so their indices line
                                    // up with the new reply.
                                    SelectDowloadshipingfragment.this.bjyTokens.clear();
                                    SelectDowloadshipingfragment.this.bjyVids.clear();
                                    SelectDowloadshipingfragment.this.bjyChannels.clear();

                                    for (int i = 0; i < list.length(); ++i) {
                                        JSONObject videoBjyCode = list.optJSONObject(i);
                                        JSONObject parameters = videoBjyCode.optJSONObject("parameters");
                                        // Entry 0 also fills the single-video bjy fields used by
                                        // startDownload.
                                        if (i == 0) {
                                            SelectDowloadshipingfragment.this.firstVid = parameters.optString("vid");
                                            SelectDowloadshipingfragment.this.firstToken = parameters.optString("token");
                                            SelectDowloadshipingfragment.this.firstChannel = videoBjyCode.optString("channelnumber");
                                        }

                                        SelectDowloadshipingfragment.this.bjyVids.add(parameters.optString("vid"));
                                        SelectDowloadshipingfragment.this.bjyTokens.add(parameters.optString("token"));
                                        SelectDowloadshipingfragment.this.bjyChannels.add(videoBjyCode.optString("channelnumber"));
                                    }

                                    // Sent only after all three lists are filled, so the start
                                    // sees this reply's complete data.
                                    SelectDowloadshipingfragment.this.handler14.sendEmptyMessage(11);
                                    return;
                                }
                            } else if (jsonObject.has("list")) {
                                list = jsonObject.optJSONArray("list");
                                // Message 11 is posted only when "list" holds an entry, so
                                // nothing starts with the previous reply's addresses.
                                if (list != null && list.length() > 0) {
                                    SelectDowloadshipingfragment.this.parseUrls(list);
                                    SelectDowloadshipingfragment.this.handler14.sendEmptyMessage(11);
                                }

                                return;
                            }
                        } else if (code == 10004) {
                            SelectDowloadshipingfragment.this.context.getResources();
                            // Purchase prompt: confirm opens VIPCoursesActivity with the selected
                            // category id as CateID, cancel only dismisses loading.
                            SelectDowloadshipingfragment.this.activity.showTwoButtonAlertCancelable(SelectDowloadshipingfragment.this.context.getResources().getString(R.string.buy_course_title), SelectDowloadshipingfragment.this.context.getResources().getString(R.string.buy_course_content), SelectDowloadshipingfragment.this.context.getResources().getString(R.string.buy_course_title), new BaseDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick(int id, View v) {
                                    Intent intent = new Intent(SelectDowloadshipingfragment.this.context, VIPCoursesActivity.class);
                                    intent.putExtra("CateID", App.loadSelectedCategory().homeSelectCourse.getCategoryId());
                                    SelectDowloadshipingfragment.this.context.startActivity(intent);
                                }
                            }, SelectDowloadshipingfragment.this.context.getResources().getString(R.string.buy_course_cancel), new BaseDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick(int id, View v) {
                                    SelectDowloadshipingfragment.this.dismissLoading();
                                }
                            }, true);
                        } else if (code == 10003) {
                            SelectDowloadshipingfragment.this.getResources();
                            // Agreement prompt: confirm opens SignAnAgreementActivity with this
                            // course id and from set to false, the back button only dismisses
                            // loading.
                            SelectDowloadshipingfragment.this.activity.showTwoButtonAlertCancelable(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署", new BaseDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick(int id, View v) {
                                    SelectDowloadshipingfragment.this.context.startActivity(new Intent(SelectDowloadshipingfragment.this.context, SignAnAgreementActivity.class).putExtra("courseId", SelectDowloadshipingfragment.this.activity.course.getId()).putExtra("from", false));
                                }
                            }, "返 回", new BaseDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick(int id, View v) {
                                    SelectDowloadshipingfragment.this.dismissLoading();
                                }
                            }, true);
                        } else {
                            // Any other code shows the server's errmsg text.
                            SelectDowloadshipingfragment.this.showMessage(msg);
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged; no toast or dialog appears.
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or server failure: loading is dismissed and the generic network
                    // error toast is shown.
                    SelectDowloadshipingfragment.this.dismissLoading();
                    SelectDowloadshipingfragment.this.showToast(R.string.network_error);
                }
            });
        }
    }

    /**
     * Counts how many list items have a match in the finished list for the current source and sets
     * allDownloaded when that count equals the item count; with no items both are 0, so
     * allDownloaded becomes true.
     */
    public final void updateAllDownloaded() {
        int i;
        ChaptersAndLessons.ListBean chapterClass;
        int j;
        int k;
        // Grade "3" counts third-level videos across every chapter and lesson; unbought videos
        // count too.
        if (TextUtils.equals("3", this.activity.classBean.getGrade())) {
            ArrayList allLessons = new ArrayList();

            for (i = 0; i < this.activity.chaptersAndLessons.getList().size(); ++i) {
                chapterClass = this.activity.chaptersAndLessons.getList().get(i);

                for (j = 0; j < chapterClass.getOnelist().size(); ++j) {
                    ChaptersAndLessons.ListBean.OnelistBean twolist = chapterClass.getOnelist().get(j);

                    for (k = 0; k < twolist.getTwolist().size(); ++k) {
                        allLessons.add(twolist.getTwolist().get(k));
                    }
                }
            }

            // Each finished entry whose id equals the video's vid adds one.
            int cachedNum = 0;

            for (j = 0; j < allLessons.size(); ++j) {
                if (this.activity.videoSource == 3) {
                    for (k = 0; k < this.activity.downloadedBjyVideos.size(); ++k) {
                        if (TextUtils.equals(this.activity.downloadedBjyVideos.get(k).getTvid(), ((ChaptersAndLessons.ListBean.OnelistBean.TwolistBean) allLessons.get(j)).getVid())) {
                            ++cachedNum;
                        }
                    }
                } else {
                    for (k = 0; k < this.activity.downloadedVideos.size(); ++k) {
                        if (TextUtils.equals(this.activity.downloadedVideos.get(k).getUrlid(), ((ChaptersAndLessons.ListBean.OnelistBean.TwolistBean) allLessons.get(j)).getVid())) {
                            ++cachedNum;
                        }
                    }
                }
            }

            if (cachedNum == allLessons.size()) {
                this.allDownloaded = true;
            } else {
                this.allDownloaded = false;
            }
        } else if (TextUtils.equals("2", this.activity.classBean.getGrade())) {
            // Grade "2" counts second-level items, reusing i as the match counter.
            ArrayList oneList = new ArrayList();

            for (j = 0; j < this.activity.chaptersAndLessons.getList().size(); ++j) {
                chapterClass = this.activity.chaptersAndLessons.getList().get(j);

                for (k = 0; k < chapterClass.getOnelist().size(); ++k) {
                    oneList.add(chapterClass.getOnelist().get(k));
                }
            }

            i = 0;

            for (j = 0; j < oneList.size(); ++j) {
                if (this.activity.videoSource == 3) {
                    for (k = 0; k < this.activity.downloadedBjyVideos.size(); ++k) {
                        if (TextUtils.equals(this.activity.downloadedBjyVideos.get(k).getTvid(), ((ChaptersAndLessons.ListBean.OnelistBean) oneList.get(j)).getVid())) {
                            ++i;
                        }
                    }
                } else {
                    for (k = 0; k < this.activity.downloadedVideos.size(); ++k) {
                        if (TextUtils.equals(this.activity.downloadedVideos.get(k).getUrlid(), ((ChaptersAndLessons.ListBean.OnelistBean) oneList.get(j)).getVid())) {
                            ++i;
                        }
                    }
                }
            }

            // 12 items with 12 matches sets true, while 12 items with 11 matches sets false.
            if (i == oneList.size()) {
                this.allDownloaded = true;
            } else {
                this.allDownloaded = false;
            }
        }

    }

    /**
     * Writes isdownall flags onto the course model for the adapters to draw: in grade "3" a lesson
     * is marked when each of its videos has a finished match, and a chapter when each of its
     * lessons is marked.
     */
    public final void updateDownAllFlags() {
        if (TextUtils.equals("3", this.activity.classBean.getGrade())) {
            for (int i = 0; i < this.activity.chaptersAndLessons.getList().size(); ++i) {
                ChaptersAndLessons.ListBean chapterClass = this.activity.chaptersAndLessons.getList().get(i);
                boolean isChapterDown = true;

                boolean isLessonDown;
                for (int j = 0; j < chapterClass.getOnelist().size(); ++j) {
                    ChaptersAndLessons.ListBean.OnelistBean onelistBean = chapterClass.getOnelist().get(j);
                    // A lesson with no videos stays true, and its chapter stays true unless
                    // another lesson fails.
                    isLessonDown = true;

                    for (int k = 0; k < onelistBean.getTwolist().size(); ++k) {
                        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean = onelistBean.getTwolist().get(k);
                        int m;
                        if (this.activity.videoSource == 3) {
                            // The loop stops early on a match; reaching the last index without one
                            // clears isLessonDown, so 3 finished entries and no match clears it at
                            // m = 2.
                            for (m = 0; m < this.activity.downloadedBjyVideos.size() && !TextUtils.equals(this.activity.downloadedBjyVideos.get(m).getTvid(), twolistBean.getVid()); ++m) {
                                if (m == this.activity.downloadedBjyVideos.size() - 1) {
                                    isLessonDown = false;
                                }
                            }

                            // With an empty finished list the loop body never runs, so the flag is
                            // cleared here instead.
                            if (this.activity.downloadedBjyVideos == null || this.activity.downloadedBjyVideos.size() < 1) {
                                isLessonDown = false;
                            }
                        } else {
                            for (m = 0; m < this.activity.downloadedVideos.size() && !TextUtils.equals(this.activity.downloadedVideos.get(m).getUrlid(), twolistBean.getVid()); ++m) {
                                if (m == this.activity.downloadedVideos.size() - 1) {
                                    isLessonDown = false;
                                }
                            }

                            if (this.activity.downloadedVideos == null || this.activity.downloadedVideos.size() < 1) {
                                isLessonDown = false;
                            }
                        }
                    }

                    // Only grade "3" stores a lesson-level flag; the two-level branch below sets
                    // chapter flags only.
                    onelistBean.setIsdownall(isLessonDown);
                    if (!isLessonDown) {
                        isChapterDown = false;
                    }
                }

                chapterClass.setIsdownall(isChapterDown);
            }
        } else {
            // Grades other than "2" and "3" leave every flag untouched.
            if (!TextUtils.equals("2", this.activity.classBean.getGrade())) {
                return;
            }

            for (int i = 0; i < this.activity.chaptersAndLessons.getList().size(); ++i) {
                ChaptersAndLessons.ListBean chapterClass = this.activity.chaptersAndLessons.getList().get(i);
                // A chapter with no items keeps true.
                boolean isChapterDown = true;

                for (int j = 0; j < chapterClass.getOnelist().size(); ++j) {
                    ChaptersAndLessons.ListBean.OnelistBean onelistBean = chapterClass.getOnelist().get(j);
                    int m;
                    boolean isLessonDown;
                    if (this.activity.videoSource == 3) {
                        isLessonDown = true;

                        // The same last-index test as the three-level branch, applied to the
                        // item's own vid.
                        for (m = 0; m < this.activity.downloadedBjyVideos.size() && !TextUtils.equals(this.activity.downloadedBjyVideos.get(m).getTvid(), onelistBean.getVid()); ++m) {
                            if (m == this.activity.downloadedBjyVideos.size() - 1) {
                                isLessonDown = false;
                            }
                        }

                        if (this.activity.downloadedBjyVideos == null || this.activity.downloadedBjyVideos.size() < 1) {
                            isLessonDown = false;
                        }
                    } else {
                        isLessonDown = true;

                        for (m = 0; m < this.activity.downloadedVideos.size() && !TextUtils.equals(this.activity.downloadedVideos.get(m).getUrlid(), onelistBean.getVid()); ++m) {
                            if (m == this.activity.downloadedVideos.size() - 1) {
                                isLessonDown = false;
                            }
                        }

                        if (this.activity.downloadedVideos == null || this.activity.downloadedVideos.size() < 1) {
                            isLessonDown = false;
                        }
                    }

                    // The chapter is flagged only when every one of its items is downloaded.
                    if (!isLessonDown) {
                        isChapterDown = false;
                    }
                }

                chapterClass.setIsdownall(isChapterDown);
            }
        }

    }

    /**
     * Starts one download from state left by the last pick and reply: bjy passes firstChannel,
     * firstVid and firstToken with currentFileName as title, other sources pass firstUrl,
     * currentFileName and currentVid to VideoCacheHelper.
     */
    public final void startDownload() {
        // The network type is read right before starting so the helpers get the current Wi-Fi
        // state.
        this.updateWifiState();
        if (this.activity.videoSource == 3) {
            DownloadHelper.startDownloadLimited(true, this.activity, this.isWifi, this.firstChannel, this.firstVid, this.firstToken, this.currentFileName, this.activity.course.getTitle(), this.activity.classBean.getModule(), this.activity.classBean.getTitle(), true, DownloadType.Video);
        } else {
            VideoCacheHelper.cacheVideoWithTitle(this.activity, this.isWifi, this.firstUrl, this.currentFileName, this.currentVid, this.activity.classBean.getModule(), this.activity.classBean.getTitle(), true);
        }

    }

    /**
     * The course grade picks the selection list: "3" reads selectedLessons, "2" reads
     * selectedChapters, and any other grade starts nothing.
     */
    public final void startBatchDownload() {
        if (TextUtils.equals("3", this.activity.classBean.getGrade())) {
            this.downloadLessons();
        } else if (TextUtils.equals("2", this.activity.classBean.getGrade())) {
            this.downloadChapters();
        }

    }

    public final void updateWifiState() {
        ConnectivityManager cManager = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        // Type 1 is ConnectivityManager.TYPE_WIFI; no active network counts as not Wi-Fi.
        if (info != null && info.getType() == 1) {
            this.isWifi = true;
        } else {
            this.isWifi = false;
        }

    }

    /**
     * Starts a batch for selectedLessons: titles and vids come from that list in its order, while
     * bjy channels, vids and tokens or the decoded URLs come from the last reply in reply order.
     */
    public final void downloadLessons() {
        this.updateWifiState();
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> vids = new ArrayList<>();

        for (int i = 0; i < this.selectedLessons.size(); ++i) {
            titles.add(this.selectedLessons.get(i).getTitle());
            vids.add(this.selectedLessons.get(i).getVid());
        }

        if (this.activity.videoSource == 3) {
            DownloadLauncher.checkAndStartDownload(this.activity, this.isWifi, this.bjyChannels, this.bjyVids, this.bjyTokens, titles, this.activity.course.getTitle(), this.activity.classBean.getModule(), this.activity.classBean.getTitle(), true, DownloadType.Video);
        } else {
            VideoCourseCacheHelper.cacheVideoListWithDialog(this.activity, this.isWifi, this.downloadUrls, titles, vids, this.activity.course.getTitle(), this.activity.classBean.getModule(), this.activity.classBean.getTitle(), true);
        }

    }

    /**
     * Same as downloadLessons, but reads selectedChapters, the two-level selection.
     */
    public final void downloadChapters() {
        this.updateWifiState();
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> vids = new ArrayList<>();

        for (int i = 0; i < this.selectedChapters.size(); ++i) {
            titles.add(this.selectedChapters.get(i).getTitle());
            vids.add(this.selectedChapters.get(i).getVid());
        }

        if (this.activity.videoSource == 3) {
            DownloadLauncher.checkAndStartDownload(this.activity, this.isWifi, this.bjyChannels, this.bjyVids, this.bjyTokens, titles, this.activity.course.getTitle(), this.activity.classBean.getModule(), this.activity.classBean.getTitle(), true, DownloadType.Video);
        } else {
            VideoCourseCacheHelper.cacheVideoListWithDialog(this.activity, this.isWifi, this.downloadUrls, titles, vids, this.activity.course.getTitle(), this.activity.classBean.getModule(), this.activity.classBean.getTitle(), true);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.handler14 != null) {
            // Clears refreshTask's five-second loop and any pending message 11 together.
            this.handler14.removeCallbacksAndMessages(null);
        }

    }
}
