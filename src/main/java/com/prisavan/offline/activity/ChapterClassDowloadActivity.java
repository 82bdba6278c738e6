/*
 * Drives the bulk caching screen for chapter lessons, which has a video page and a 讲义 page in a
 * pager. onCreate reads the download managers' lists and parses the course, class and chapter tree
 * from the intent. It prunes lessons that are neither bought nor free, and asks the server which
 * video source the module uses. A click on 缓存全部 rebuilds the lesson list for the class grade,
 * drops lessons already cached, trims the list to a cap of 100, joins the vids with "|" and posts
 * them for video codes or 讲义 addresses. The reply handler fills the URL lists and hands them, with
 * the lesson titles, to a download helper chosen by content type and video source. contentType,
 * videoSource and the lesson and URL lists are fields that carry state from one of these steps to
 * the next.
 */
package com.prisavan.offline.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.download.DownloadCache;
import app.download.DownloadLauncher;
import cn.talnono.R;
import app.download2.CourseCacheHelper;
import app.download2.VideoCourseCacheHelper;
import download.PdfDownloadManager;
import download.VideoDownloadManager;
import app.download4.FileUtils;
import androidx.fragment.app.FragmentPagerAdapter;
import app.settings.SettingsManager;
import app.ui.BaseDialog;
import app.ui.CustomToast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baijiayun.download.constant.DownloadType;
import com.prisavan.App;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.baijiayun.BaijiayunDownloadInfo;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.bean.ClassTrem;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.offline.DownloadPDFInfo;
import com.prisavan.offline.DownloadVideoInfo;
import com.prisavan.offline.fragment.SelectDowloadjiangyifragment;
import com.prisavan.offline.fragment.SelectDowloadshipingfragment;
import com.prisavan.view.NoScrollViewPager;
import com.prisavan.view.SelectdwBottomBar;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.DebouncedClickListener;
import app.util.PermissionUtil;
import app.util.VolleyHttpUtil;

/**
 * 章节课批量缓存：视频和讲义两个页面
 * grade为2时缓存一级课，grade为3时缓存二级课
 */
public class ChapterClassDowloadActivity extends BaseApiActivity implements View.OnClickListener {

    //视频，讲义
    public LinearLayout videoTabLayout, lectureTabLayout;
    //视频页面，讲义页面
    public Fragment videoFragment, lectureFragment;
    //视频，讲义的指示器
    public TextView videoTabText, lectureTabText;
    /**
     * Underline views under the two tab labels. Exactly one is VISIBLE, and onClick and
     * onPageSelected switch them together with the label colors.
     */
    public View videoTabLine, lectureTabLine;
    //下载界面返回键
    public ImageView backIv;
    //已下载和剩余的存储容量
    public TextView downloadedTv, remainingTv;
    //缓存全部
    public TextView cacheAllTv;

    // ViewPager组件
    public NoScrollViewPager viewPager;
    /**
     * Built in initViewPager; serves the fragments list by position.
     */
    public FragmentPagerAdapter pagerAdapter;

    /**
     * Pager pages in the order they are added. initFragments puts the video fragment at index 0
     * and the 讲义 fragment at index 1, and the tab clicks rely on these indexes.
     */
    public List<Fragment> fragments = new ArrayList<>();
    /**
     * Lesson vids joined with "|", built by the cache methods and sent as the channelnumber
     * parameter. For example, vids 11, 12 and 15 become "11|12|15".
     */
    public String selectedChannelNumbers;
    public int contentType = 1;// 视频，讲义的区分，视频是1，讲义是2
    // 请求返回时要下载的内容，视频是1，讲义是2
    private int downloadContentType = 1;


    // 已下载的视频文件集合
    public List<DownloadVideoInfo> downloadedVideos;
    // 正在下载的视频文件集合
    public List<DownloadVideoInfo> downloadingVideos;
    /**
     * Singleton obtained in loadDownloadedData. It supplies the normal video lists, and
     * computeTotalFileSize reads its file lengths.
     */
    public VideoDownloadManager videoDownloadManager;

    // 百家云相关部分
    // 已下载的百家云视频文件集合
    public List<BaijiayunDownloadInfo> downloadedBjyVideos;
    // 正在下载的百家云视频文件集合
    public List<BaijiayunDownloadInfo> downloadingBjyVideos;
    /**
     * 百家云 download store from DownloadCache.getInstance. Its finished and unfinished lists feed
     * the cache filters and the bottom bar count.
     */
    public DownloadCache baijiayunDownloadManager;


    //已下载的pdf
    public List<DownloadPDFInfo> downloadedPdfs;
    //正在下载的pdf
    public List<DownloadPDFInfo> downloadingPdfs;
    /**
     * PDF manager singleton. Its finished list is the one that both cache methods compare 讲义
     * against.
     */
    public PdfDownloadManager pdfDownloadManager;


    //查看缓存的底部栏
    public SelectdwBottomBar bottomBar;
    //下载视频的数量
    public int downloadCount;
    /**
     * Sum of file lengths across all three managers, built in onCreate and shown in downloadedTv.
     * computeTotalFileSize only adds to it.
     */
    public long totalFileSize = 0;

    /**
     * Class item parsed from the "classTrembean" extra. Its grade picks one- or two-level caching,
     * and its module is sent as the type or module parameter in all three requests.
     */
    public ClassTrem.ListBean classBean;
    /**
     * Course from the "course" extra, or App's firstCourse when that extra yields null. Its id
     * goes into all three requests, and its title labels 百家云 downloads.
     */
    public HomeSelectCourse.CourseListBean course;

    //视频源，3为百家云
    public int videoSource = 1;

    //当前网络类型,wifi为true,不是wifi为false
    public boolean onWifi;

    // 视频地址
    public ArrayList<String> videoUrls = new ArrayList<>();
    /**
     * 百家云 vids, tokens and channel numbers from the last bjy_list reply, kept index-aligned: entry
     * i of each list comes from the same reply element.
     */
    public ArrayList<String> bjyVids = new ArrayList<>();
    public ArrayList<String> bjyTokens = new ArrayList<>();
    public ArrayList<String> bjyChannelNumbers = new ArrayList<>();
    /**
     * Two-level lessons picked by the last cacheTwoLevelLessons call. startTwoLevelDownload reads
     * their titles and vids when the reply arrives.
     */
    public ArrayList<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> twoLevelLessons = new ArrayList<>();
    /**
     * One-level lessons picked by the last cacheOneLevelLessons call. startOneLevelDownload reads
     * their titles and vids when the reply arrives.
     */
    public ArrayList<ChaptersAndLessons.ListBean.OnelistBean> oneLevelLessons = new ArrayList<>();
    /**
     * Chapter tree from the "chaptersAndLessons" extra. parseIntentData prunes it in place, and
     * each cache-all click reads it again.
     */
    public ChaptersAndLessons chaptersAndLessons;

    // pdf地址的集合
    public ArrayList<String> pdfUrls = new ArrayList<>();
    // pdf对应的章节课的入口
    public ArrayList<String> pdfChannelNumbers = new ArrayList<>();


    /**
     * Set only on cacheAllTv in initViews. It starts the batch caching when the clicked view's id
     * is huancunall_tv.
     */
    public DebouncedClickListener cacheAllClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // 缓存全部:点击后启动下载
            if (v.getId() == R.id.huancunall_tv) {
                startCacheAll();
            }
        }
    };


    /**
     * Picks the lesson level from the class grade. A grade other than "2" or "3" does nothing.
     */
    public void startCacheAll() {
        if (TextUtils.equals(classBean.getGrade(), "2")) {
            cacheOneLevelLessons();
        } else if (TextUtils.equals(classBean.getGrade(), "3")) {
            cacheTwoLevelLessons();
        }
    }

    /**
     * Rebuilds oneLevelLessons from the chapter tree and sends one batch request for them. It
     * keeps bought or free lessons, drops those already cached for the current tab, trims the list
     * to the cap, joins the vids into selectedChannelNumbers, then asks for video codes or 讲义
     * addresses depending on contentType. It returns without a request when no lesson is left.
     * startOneLevelDownload later reads the list this method leaves behind.
     */
    public final void cacheOneLevelLessons() {
        if (oneLevelLessons.size() > 0) {
            oneLevelLessons.clear();
        }
        // 过滤界面呈现的1级课
        ArrayList<ChaptersAndLessons.ListBean.OnelistBean> filterOneLevelLessons = new ArrayList<>();
        // Walks every chapter's one-level list. The tree was already pruned in parseIntentData, so
        // these are the lessons the page shows.
        for (int i = 0; i < chaptersAndLessons.getList().size(); i++) {
            ChaptersAndLessons.ListBean mListBean = chaptersAndLessons.getList().get(i);
            for (int j = 0; j < mListBean.getOnelist().size(); j++) {
                ChaptersAndLessons.ListBean.OnelistBean onelistBean = mListBean.getOnelist().get(j);
                // A lesson is kept when its isbuy or its isfree is "1". For grade 2,
                // parseIntentData already pruned the tree by the same rule, so every remaining
                // lesson passes.
                if (TextUtils.equals(onelistBean.getIsbuy(), "1") | TextUtils.equals(onelistBean.getIsfree(), "1")) {
                    filterOneLevelLessons.add(onelistBean);
                }
            }
        }
        oneLevelLessons.addAll(filterOneLevelLessons);
        // videoSource is read as it stands at click time. The 百家云 branch compares lessons with
        // finished 百家云 downloads (video tab) or finished PDFs (讲义 tab). The other branch compares
        // them with videos still downloading or with finished PDFs.
        if (videoSource == 3) {
            // 去掉已下载的百家云课程
            for (int i = 0; i < oneLevelLessons.size(); i++) {
                ChaptersAndLessons.ListBean.OnelistBean onelistBean = oneLevelLessons.get(i);
                // The loop bound is read again on every pass, so the inner loop walks whichever
                // list matches the current tab.
                for (int j = 0; j < (contentType == 1 ? downloadedBjyVideos.size() : downloadedPdfs.size()); j++) {
                    String tvid = contentType == 1 ? downloadedBjyVideos.get(j).getTvid() : downloadedPdfs.get(j).getUrlid();
                    if (TextUtils.equals(onelistBean.getVid(), tvid)) {
                        // Removing index i and setting i to -1 restarts the scan from the first
                        // lesson after the loop's i++, so no lesson is skipped after the list
                        // shifts left. A lesson whose vid matches a downloaded 百家云 tvid (video
                        // tab) or a downloaded PDF urlid (讲义 tab) is dropped.
                        oneLevelLessons.remove(i);
                        i = -1;
                        break;
                    }
                }
            }

            if (contentType == 1) {
                //	缓存视频时，百家云视频缓存数量加已下载数量不能超过100，否则不启动下载
                if (oneLevelLessons.size() > 100 - downloadedBjyVideos.size()) {
                    // Worked example: 30 lessons and 80 finished 百家云 videos leave 100 - 80 = 20
                    // free slots. The loop removes the last lesson until 20 remain, so the first
                    // 20 in chapter order are kept.
                    int count = oneLevelLessons.size() - 1;
                    while (count < oneLevelLessons.size() && oneLevelLessons.size() > 100 - downloadedBjyVideos.size()) {
                        oneLevelLessons.remove(count);
                        count = oneLevelLessons.size() - 1;
                    }
                }
                // The limit toast appears only when the list ended up empty and the cap is
                // reached. A list that is empty because everything was already cached returns
                // below without a message.
                if (oneLevelLessons.size() < 1 && downloadedBjyVideos.size() >= 100) {
                    CustomToast.makeToast(context, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                // In the 讲义 tab the limit counts downloaded PDFs, not videos.
                if (oneLevelLessons.size() > 100 - downloadedPdfs.size()) {
                    // Same tail trimming as the video tab, counted against finished PDFs; for
                    // example, 5 lessons with 98 PDFs keep the first 2.
                    int count = oneLevelLessons.size() - 1;
                    while (count >= 0 && count < oneLevelLessons.size() && oneLevelLessons.size() > 100 - downloadedPdfs.size()) {
                        oneLevelLessons.remove(count);
                        count = oneLevelLessons.size() - 1;
                    }
                }
                if (oneLevelLessons.size() < 1 && downloadedPdfs.size() >= 100) {
                    CustomToast.makeToast(context, "您最多只能缓存100个讲义,\n如果还需要下载讲义，\n请先到离线缓存管理界面删除已经看过的讲义！", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // No request is sent, and selectedChannelNumbers keeps its previous value.
            if (oneLevelLessons.size() < 1) {
                return;
            }

            StringBuffer channelNumberBuf = new StringBuffer();
            //遍历拼接 channelnumber
            boolean flag = false;
            for (int i = 0; i < oneLevelLessons.size(); i++) {
                // A "|" goes before every vid except the first, because flag turns true only after
                // the first append; vids 7 and 8 give "7|8".
                if (flag && oneLevelLessons.size() > 0 && !oneLevelLessons.toString().endsWith("|")) {
                    channelNumberBuf.append("|");
                }
                channelNumberBuf.append(oneLevelLessons.get(i).getVid());
                flag = true;
            }
            selectedChannelNumbers = channelNumberBuf.toString();

        } else {
            // 去掉正在下载的课程
            for (int i = 0; i < oneLevelLessons.size(); i++) {
                ChaptersAndLessons.ListBean.OnelistBean onelistBean = oneLevelLessons.get(i);
                // Here videos are matched on the urlid of downloads still in progress, while 讲义
                // are still matched on finished PDFs.
                for (int j = 0; j < (contentType == 1 ? downloadingVideos.size() : downloadedPdfs.size()); j++) {
                    String tvid = contentType == 1 ? downloadingVideos.get(j).getUrlid() : downloadedPdfs.get(j).getUrlid();
                    if (TextUtils.equals(onelistBean.getVid(), tvid)) {
                        oneLevelLessons.remove(i);
                        i = -1;
                        break;
                    }
                }
            }

            if (contentType == 1) {
                //	缓存视频时，视频缓存数量加正在下载数量不能超过100，否则不启动下载
                if (oneLevelLessons.size() > 100 - downloadingVideos.size()) {
                    // Trims from the end; for example, 10 lessons with 95 downloads in progress
                    // leave the first 5.
                    int count = oneLevelLessons.size() - 1;
                    while (count < oneLevelLessons.size() && oneLevelLessons.size() > 100 - downloadingVideos.size()) {
                        oneLevelLessons.remove(count);
                        count = oneLevelLessons.size() - 1;
                    }
                }
                if (oneLevelLessons.size() < 1 && downloadingVideos.size() >= 100) {
                    CustomToast.makeToast(context, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
                    return;
                }
            } else {

                // 讲义 trimming counts finished PDFs, as in the 百家云 branch.
                if (oneLevelLessons.size() > 100 - downloadedPdfs.size()) {
                    int count = oneLevelLessons.size() - 1;
                    while (count >= 0 && count < oneLevelLessons.size() && oneLevelLessons.size() > 100 - downloadedPdfs.size()) {
                        oneLevelLessons.remove(count);
                        //重新获取集合size，重新赋值count
                        count = oneLevelLessons.size() - 1;
                    }
                }
                if (oneLevelLessons.size() < 1 && downloadedPdfs.size() >= 100) {
                    CustomToast.makeToast(context, "您最多只能缓存100个讲义,\n如果还需要下载讲义，\n请先到离线缓存管理界面删除已经看过的讲义！", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            if (oneLevelLessons.size() < 1) {
                return;
            }

            StringBuffer channelNumberBuf = new StringBuffer();
            //遍历拼接 channelnumber
            boolean flag = false;
            for (int i = 0; i < oneLevelLessons.size(); i++) {
                if (flag && oneLevelLessons.size() > 0 && !oneLevelLessons.toString().endsWith("|")) {
                    channelNumberBuf.append("|");
                }
                channelNumberBuf.append(oneLevelLessons.get(i).getVid());
                flag = true;
            }
            selectedChannelNumbers = channelNumberBuf.toString();
        }

        // contentType is read at this moment, so the tab showing when 缓存全部 was pressed decides
        // which request is sent.
        if (contentType == 1) {
            fetchVideoCodes(selectedChannelNumbers);
        } else {
            fetchKejianList(selectedChannelNumbers);
        }

    }

    /**
     * Two-level counterpart of cacheOneLevelLessons. It gathers bought or free two-level lessons
     * across all chapters and one-level groups, filters and trims them, joins their vids and sends
     * the request for the current tab. It returns without a request when nothing remains.
     */
    public final void cacheTwoLevelLessons() {

        if (twoLevelLessons.size() > 0) {
            twoLevelLessons.clear();
        }

        // 过滤界面呈现的2级课
        ArrayList<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> filterTwoLevelLessons = new ArrayList<>();
        for (int i = 0; i < chaptersAndLessons.getList().size(); i++) {
            ChaptersAndLessons.ListBean mListBean = chaptersAndLessons.getList().get(i);
            for (int j = 0; j < mListBean.getOnelist().size(); j++) {
                ChaptersAndLessons.ListBean.OnelistBean mOnelistBean = mListBean.getOnelist().get(j);
                for (int k = 0; k < mOnelistBean.getTwolist().size(); k++) {
                    ChaptersAndLessons.ListBean.OnelistBean.TwolistBean mTwolistBean = mOnelistBean.getTwolist().get(k);
                    if (TextUtils.equals(mTwolistBean.getIsbuy(), "1") || TextUtils.equals(mTwolistBean.getIsfree(), "1")) {
                        filterTwoLevelLessons.add(mTwolistBean);
                    }
                }
            }
        }

        twoLevelLessons.addAll(filterTwoLevelLessons);


        // Branches on videoSource at click time, which depends on whether the source reply has
        // already arrived.
        if (videoSource == 3) {
            // 去掉已下载的百家云课程
            for (int i = 0; i < twoLevelLessons.size(); i++) {
                ChaptersAndLessons.ListBean.OnelistBean.TwolistBean lesson = twoLevelLessons.get(i);
                // The tab is tested once per lesson, then only the matching list is scanned. A
                // match removes the lesson and restarts the scan from index 0.
                if (contentType == 1) {
                    for (int j = 0; j < downloadedBjyVideos.size(); j++) {
                        String tvid = downloadedBjyVideos.get(j).getTvid();
                        if (TextUtils.equals(lesson.getVid(), tvid)) {
                            twoLevelLessons.remove(i);
                            i = -1;
                            break;
                        }
                    }
                } else {
                    for (int j = 0; j < downloadedPdfs.size(); j++) {
                        String tvid = downloadedPdfs.get(j).getUrlid();
                        if (TextUtils.equals(lesson.getVid(), tvid)) {
                            twoLevelLessons.remove(i);
                            i = -1;
                            break;
                        }
                    }
                }
            }


            //	缓存百家云视频时，百家云视频缓存数量加已下载数量不能超过100，否则不启动下载
            int cachedCount = contentType == 1 ? downloadedBjyVideos.size() : downloadedPdfs.size();
            // cachedCount is taken once, before trimming, so the limit stays fixed while lessons
            // are removed; for example, 40 lessons with 70 cached keep the first 30.
            if (twoLevelLessons.size() > 100 - cachedCount) {
                int count = twoLevelLessons.size() - 1;
                while (count >= 0 && count < twoLevelLessons.size() && twoLevelLessons.size() > 100 - cachedCount) {
                    twoLevelLessons.remove(count);
                    //重新赋值twoLevelLessons的size，重新赋值count
                    count = twoLevelLessons.size() - 1;
                }
            }
            // The toast shows only when no lesson is left and at least 100 百家云 videos are
            // finished. Otherwise an empty list returns silently below.
            if (twoLevelLessons.size() < 1 && downloadedBjyVideos.size() >= 100) {
                CustomToast.makeToast(context, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
                return;
            }

            if (twoLevelLessons.size() < 1) {
                return;
            }

            StringBuffer channelNumberBuf = new StringBuffer();
            //遍历拼接 channelnumber
            boolean flag = false;
            for (int i = 0; i < twoLevelLessons.size(); i++) {
                if (flag && twoLevelLessons.size() > 0 && !twoLevelLessons.toString().endsWith("|")) {
                    channelNumberBuf.append("|");
                }
                channelNumberBuf.append(twoLevelLessons.get(i).getVid());
                flag = true;
            }
            selectedChannelNumbers = channelNumberBuf.toString();

        } else {
            // 去掉正在下载的课程
            for (int i = 0; i < twoLevelLessons.size(); i++) {
                // Normal source: videos are matched by urlid against downloads in progress, and 讲义
                // against finished PDFs.
                ChaptersAndLessons.ListBean.OnelistBean.TwolistBean lesson = twoLevelLessons.get(i);
                if (contentType == 1) {
                    for (int j = 0; j < downloadingVideos.size(); j++) {
                        String tvid = downloadingVideos.get(j).getUrlid();
                        if (TextUtils.equals(lesson.getVid(), tvid)) {
                            twoLevelLessons.remove(i);
                            i = -1;
                            break;
                        }
                    }
                } else {
                    for (int j = 0; j < downloadedPdfs.size(); j++) {
                        String tvid = downloadedPdfs.get(j).getUrlid();
                        if (TextUtils.equals(lesson.getVid(), tvid)) {
                            twoLevelLessons.remove(i);
                            i = -1;
                            break;
                        }
                    }
                }
            }

            //	缓存普通视频时，普通视频缓存数量加正在下载数量不能超过100，否则不启动下载
            int cachedCount = contentType == 1 ? downloadingVideos.size() : downloadedPdfs.size();
            // Example: 12 lessons with 95 downloads in progress leave room for 5, so lessons 6 to
            // 12 are dropped.
            if (twoLevelLessons.size() > 100 - cachedCount) {
                int count = twoLevelLessons.size() - 1;
                while (count >= 0 && count < twoLevelLessons.size() && twoLevelLessons.size() > 100 - cachedCount) {
                    twoLevelLessons.remove(count);
                    //重新赋值count
                    count = twoLevelLessons.size() - 1;
                }
            }
            if (twoLevelLessons.size() < 1 && downloadingVideos.size() >= 100) {
                CustomToast.makeToast(context, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
                return;
            }

            if (twoLevelLessons.size() < 1) {
                return;
            }

            StringBuffer channelNumberBuf = new StringBuffer();
            //遍历拼接 channelnumber
            boolean flag = false;
            for (int i = 0; i < twoLevelLessons.size(); i++) {
                if (flag && twoLevelLessons.size() > 0 && !twoLevelLessons.toString().endsWith("|")) {
                    channelNumberBuf.append("|");
                }
                channelNumberBuf.append(twoLevelLessons.get(i).getVid());
                flag = true;
            }
            selectedChannelNumbers = channelNumberBuf.toString();
        }


        // The request again follows the tab shown at click time. Its reply calls
        // startTwoLevelDownload because the grade is "3".
        if (contentType == 1) {
            fetchVideoCodes(selectedChannelNumbers);
        } else {
            fetchKejianList(selectedChannelNumbers);
        }
    }

    /**
     * 网络判断，
     * 判断是不是wifi，结果传给下载的方法
     */
    public final void checkNetworkType() {
        //检查当前网络类型
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo means there is no active network, and it counts as not Wi-Fi. The
        // start methods call this just before handing off, so onWifi reflects the network at
        // download time.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        //当前网络是不是wifi类型
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {//wifi网络
            onWifi = true;
        } else {
            onWifi = false;
        }
    }


    // 解析出视频的地址
    public final void parseVideoUrls(JSONArray list) {
        // 清空集合中原有的数据
        if (videoUrls != null && videoUrls.size() > 0) {
            // Fills videoUrls from the reply's "list" array, one decoded "url" per element, in
            // reply order. The old contents are cleared first so that a second batch does not
            // append to the first.
            videoUrls.clear();
        }

        for (int i = 0; i < list.length(); i++) {
            JSONObject jsonObject = list.optJSONObject(i);
            // optString returns an empty string when the key is missing, and that entry is still
            // added, which keeps the indexes aligned with the reply.
            String encoderUrl = jsonObject.optString("url");
            // 对Url进行解码
            try {
                // Decoding turns escapes back into characters, so "a%20b" becomes "a b". The UTF-8
                // charset is always present; if the call ever threw, the still-encoded text would
                // be added.
                encoderUrl = URLDecoder.decode(encoderUrl, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            videoUrls.add(encoderUrl);
        }

    }


    // 解析出pdf的地址
    public final void parsePdfUrls(JSONArray list) {
        // 清空集合中原有的数据
        if (pdfUrls != null && pdfUrls.size() > 0) {
            pdfUrls.clear();
        }
        pdfChannelNumbers.clear();
        // Fills pdfUrls and pdfChannelNumbers side by side from each element's "kejian" and
        // "channelnumber", so index i of both lists describes the same 讲义.
        for (int i = 0; i < list.length(); i++) {
            JSONObject jsonObject = list.optJSONObject(i);
            String encoderUrl = jsonObject.optString("kejian");
            String channelNumber = jsonObject.optString("channelnumber");
            // 对Url进行解码
            try {
                encoderUrl = URLDecoder.decode(encoderUrl, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            pdfUrls.add(encoderUrl);
            pdfChannelNumbers.add(channelNumber);
        }
    }


    /**
     * Asks for a light status bar. When PermissionUtil reports that this did not work, a fixed
     * status bar color is set instead.
     */
    @Override
    public void initStatusBar() {
        super.initStatusBar();

        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    /**
     * 计算所有下载文件的大小
     */
    public void computeTotalFileSize() {
        // A null manager is skipped. Lengths are added to the current totalFileSize, which is
        // still 0 when onCreate makes its call.
        if (videoDownloadManager != null) {
            for (int i = 0; i < videoDownloadManager.getAllDownloads().size(); i++) {
                totalFileSize += videoDownloadManager.getAllDownloads().get(i).getFileLength();
            }
        }

        if (pdfDownloadManager != null) {
            for (int i = 0; i < pdfDownloadManager.getAllDownloads().size(); i++) {
                totalFileSize += pdfDownloadManager.getAllDownloads().get(i).getFileLength();
            }
        }

        if (baijiayunDownloadManager != null) {
            for (int i = 0; i < baijiayunDownloadManager.getDownloadInfos().size(); i++) {
                totalFileSize += baijiayunDownloadManager.getDownloadInfos().get(i).getFileLength();
            }
        }
    }

    /**
     * 通过intent启动时解析intent
     */
    public final void parseIntentData(Intent intent) {
        // Reads the three JSON extras with Gson and prunes the chapter tree so that only lessons
        // the user may cache remain for the class grade. Gson returns null for a null string,
        // which is why course has a fallback. classBean has none, so its extra must be present.
        // course must be set before the source request below, because that request reads its id.
        course = new Gson().fromJson(intent.getStringExtra("course"), HomeSelectCourse.CourseListBean.class);
        classBean = new Gson().fromJson(intent.getStringExtra("classTrembean"), ClassTrem.ListBean.class);
        if (course == null) {
            course = App.getInstance().firstCourse;
        }

        fetchModuleVideoSource(classBean.getModule());
        // Parsed after the source request is sent. The pruning below edits this tree in place, so
        // later cache-all clicks see the pruned lists.
        chaptersAndLessons = new Gson().fromJson(intent.getStringExtra("chaptersAndLessons"), ChaptersAndLessons.class);

        // Each removal restarts the inner loop at 0, and each kept item resets the flag, so a flag
        // is still true after its loop only when removals emptied that list. Example: one-level A
        // holds unbought x and y, and one-level B holds free z. x and y are removed, A's list ends
        // empty, A is removed and the scan restarts; B keeps z, so the chapter stays. A one-level
        // lesson whose two-level list was empty from the start is kept.
        if (TextUtils.equals("3", classBean.getGrade())) {
            // 过滤掉未购买且不免费的二级课
            for (int i = 0; i < chaptersAndLessons.getList().size(); i++) {
                ChaptersAndLessons.ListBean mListBean1 = chaptersAndLessons.getList().get(i);
                boolean should_remove_mListbean1_flag = false;
                for (int j = 0; j < mListBean1.getOnelist().size(); j++) {
                    ChaptersAndLessons.ListBean.OnelistBean mOneListBean = mListBean1.getOnelist().get(j);
                    boolean should_remove_OneListBean_flag = false;
                    for (int k = 0; k < mOneListBean.getTwolist().size(); k++) {
                        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean mTwoListBean = mOneListBean.getTwolist().get(k);
                        if (TextUtils.equals(mTwoListBean.getIsfree(), "1") || TextUtils.equals(mTwoListBean.getIsbuy(), "1")) {
                            // 不需要动
                            should_remove_OneListBean_flag = false;
                        } else {
                            mOneListBean.getTwolist().remove(mTwoListBean);
                            should_remove_OneListBean_flag = true;
                            k = -1;
                        }
                    }
                    if (should_remove_OneListBean_flag) {
                        mListBean1.getOnelist().remove(mOneListBean);
                        should_remove_mListbean1_flag = true;
                        j = -1;
                    } else {
                        // 不需要动
                        should_remove_mListbean1_flag = false;
                    }
                }
                if (should_remove_mListbean1_flag) {
                    chaptersAndLessons.getList().remove(mListBean1);
                    i = -1;
                }

            }
        } else if (TextUtils.equals("2", classBean.getGrade())) {
            // 过滤掉未购买且不免费的一级课
            for (int m = 0; m < chaptersAndLessons.getList().size(); m++) {
                // Grade 2 applies the same restart-and-flag rule one level up. A chapter is
                // removed only when removing its unbought, non-free one-level lessons leaves it
                // empty. A chapter whose two lessons are both locked disappears, while one with a
                // free lesson stays with just that lesson.
                ChaptersAndLessons.ListBean mListBean1 = chaptersAndLessons.getList().get(m);
                boolean should_remove_mListbean1_flag = false;
                for (int n = 0; n < mListBean1.getOnelist().size(); n++) {
                    ChaptersAndLessons.ListBean.OnelistBean mOneListBean = mListBean1.getOnelist().get(n);
                    if (TextUtils.equals(mOneListBean.getIsfree(), "1") || TextUtils.equals(mOneListBean.getIsbuy(), "1")) {
                        // 不进行操作
                        should_remove_mListbean1_flag = false;
                    } else {
                        mListBean1.getOnelist().remove(mOneListBean);
                        should_remove_mListbean1_flag = true;
                        n = -1;
                    }
                }
                if (should_remove_mListbean1_flag) {
                    chaptersAndLessons.getList().remove(mListBean1);
                    m = -1;
                }
            }
        }
    }


    /**
     * Handles the two tabs, the back button and the bottom bar. A tab click sets contentType,
     * swaps the label colors and underline, and moves the pager; onPageSelected repeats the same
     * settings, so both paths leave contentType matching the page shown. The bottom bar opens
     * MyCacheActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shiping_ll:
                contentType = 1;
                videoTabLine.setVisibility(View.VISIBLE);
                videoTabText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                lectureTabText.setTextColor(getResources().getColor(R.color.g333333));
                lectureTabLine.setVisibility(View.GONE);
                if (viewPager != null)
                    viewPager.setCurrentItem(0);
                break;

            case R.id.jiangyi_ll:
                contentType = 2;
                videoTabLine.setVisibility(View.GONE);
                lectureTabText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                videoTabText.setTextColor(getResources().getColor(R.color.g333333));
                lectureTabLine.setVisibility(View.VISIBLE);
                if (viewPager != null)
                    viewPager.setCurrentItem(1);
                break;

            case R.id.dwgobcak_iv:
                onBackPressed();
                break;


            case R.id.chakanhc_tvbar:
                Intent intent = new Intent(context, MyCacheActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * The call order matters. loadDownloadedData fills the managers and lists that
     * computeTotalFileSize, initViews and the source reply read. course must be parsed before its
     * id is sent. totalFileSize must be summed before initViews prints it. The fragments must
     * exist before initViewPager builds the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectdowload_act_layout);
        loadDownloadedData();
        parseIntentData(getIntent());
        computeTotalFileSize();
        initFragments();
        initViews();
        initViewPager();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending messages and callbacks on the inherited messageHandler so that none
        // run for a destroyed screen.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 加载已下载的文件
     */
    public final void loadDownloadedData() {
        // Fetches the three managers and their finished and unfinished lists. The cache filters,
        // the bottom bar count and computeTotalFileSize all read these fields, so this runs first
        // in onCreate.
        videoDownloadManager = VideoDownloadManager.getInstance();
        downloadingVideos = videoDownloadManager.getDownloadingList();
        downloadedVideos = videoDownloadManager.getDownloadedList();

        pdfDownloadManager = PdfDownloadManager.getInstance();
        downloadedPdfs = pdfDownloadManager.getDownloadedList();
        downloadingPdfs = pdfDownloadManager.getDownloadingList();

        baijiayunDownloadManager = DownloadCache.getInstance(this);
        this.downloadedBjyVideos = baijiayunDownloadManager.getDownloadInfos();
        this.downloadingBjyVideos = baijiayunDownloadManager.getUnfinishedInfos();
    }

    /**
     * Posts the joined channel numbers to getKejianList to get 讲义 addresses. On errcode 0 with a
     * non-empty list, it fills pdfUrls and pdfChannelNumbers, marks the reply as 讲义 and starts the
     * download for the class grade. 10004 offers to buy the course, 10003 asks the user to sign
     * the agreement, and any other code shows errmsg. A body that is not valid JSON is only
     * logged.
     */
    public final void fetchKejianList(String channelnumber) {
        final String url = App.apiBaseUrl + "/knowPoint/getKejianList";
        // 请求参数
        HashMap paramsMap = new HashMap();
        // 登录的用户的信息进行参数封装
        paramsMap.put("uid", App.loadAccount(context).getUid());
        paramsMap.put("sessionid", App.loadAccount(context).getSessionid());
        // 课程的类型（所属模块的ID）
        paramsMap.put("type", classBean.getModule());
        // 课程的id
        paramsMap.put("courseid", course.getId());
        paramsMap.put("channelnumber", channelnumber);
        // 进行网络请求
        VolleyHttpUtil.sendPostRequest(
                context,
                className,
                url,
                "【章节课】批量获取讲义地址",
                paramsMap,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // 解析Json数据获取讲义地址
                            JSONObject resultJsonObject = new JSONObject(response.toString());
                            // optInt yields 0 when errcode is missing, so a reply without it goes
                            // down the success path.
                            int errCode = resultJsonObject.optInt("errcode");
                            String errMsg = resultJsonObject.optString("errmsg");
                            // The download starts only when the reply has a "list" key. A missing
                            // key or an empty or null array silently ends the flow, so the previous
                            // pdfUrls are not downloaded again.
                            if (errCode == 0) {
                                if (resultJsonObject.has("list")) {
                                    // Set before parsing so that the start methods pick the 讲义
                                    // helper for this reply.
                                    downloadContentType = 2;
                                    JSONArray JsonPdfUrls = resultJsonObject.optJSONArray("list");
                                    if (JsonPdfUrls != null && JsonPdfUrls.length() > 0) {
                                        parsePdfUrls(JsonPdfUrls);
                                    } else {
                                        return;
                                    }
                                    if (TextUtils.equals(classBean.getGrade(), "2")) {
                                        startOneLevelDownload();
                                    } else if (TextUtils.equals(classBean.getGrade(), "3")) {
                                        startTwoLevelDownload();
                                    }
                                }
                            } else if (errCode == 10004) {
                                // 当errcode返回10004时弹框---【购买课程】
                                context.getResources();
                                // Buy dialog: the confirm button opens VIPCoursesActivity with the
                                // category id of App's homeSelectCourse, and the cancel button
                                // only dismisses.
                                showTwoButtonAlertCancelable(
                                        context.getResources().getString(
                                                R.string.buy_course_title),
                                        context.getResources().getString(
                                                R.string.buy_course_content),
                                        context.getResources().getString(
                                                R.string.buy_course_title),
                                        new BaseDialog.ButtonCallback() {

                                            @Override
                                            public void onButtonClick(int id,
                                                                      View view) {
                                                Intent intent = new Intent(
                                                        context,
                                                        VIPCoursesActivity.class);
                                                intent.putExtra("CateID",
                                                        App.getInstance().homeSelectCourse
                                                                .getCategoryId());
                                                context.startActivity(intent);

                                            }
                                        }, context.getResources().getString(
                                                R.string.buy_course_cancel),
                                        new BaseDialog.ButtonCallback() {

                                            @Override
                                            public void onButtonClick(int id,
                                                                      View view) {
                                                dismissDialogs();
                                            }
                                        }, true);
                                // 当errcode返回10003时弹框---【签署协议】
                            } else if (errCode == 10003) {
                                getResources();
                                // Agreement dialog: the confirm button opens
                                // SignAnAgreementActivity with this course's id and "from" set to
                                // false, and "返 回" dismisses.
                                showTwoButtonAlertCancelable(
                                        null,
                                        "您还未签署相关协议，\n请签署后再来学习。",
                                        "立即签署",
                                        new BaseDialog.ButtonCallback() {

                                            public void onButtonClick(int id,
                                                                      View view) {
                                                context.startActivity(new Intent(
                                                        context,
                                                        SignAnAgreementActivity.class)
                                                        .putExtra(
                                                                "courseId",
                                                                course.getId())
                                                        .putExtra("from",
                                                                false));

                                            }
                                        },
                                        "返 回",
                                        new BaseDialog.ButtonCallback() {

                                            public void onButtonClick(int id,
                                                                      View view) {
                                                dismissDialogs();
                                            }
                                        }, true);
                            } else {
                                // Any other errcode shows the server's errmsg, and no download
                                // starts.
                                showErrorMessage(errMsg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport failures close any open dialog and show the generic network
                        // error toast; no download starts.
                        dismissDialogs();
                        showToast(R.string.network_error);
                    }
                });
    }


    /**
     * Asks getModuleVideoSource which video source the module uses. The answer replaces
     * videoSource, which later cache and download steps branch on. Until the reply arrives,
     * videoSource keeps its initial 1, which takes the non-百家云 paths.
     */
    public final void fetchModuleVideoSource(String module) {
        final String url = App.apiBaseUrl + "/video/getModuleVideoSource";
        // 请求参数
        HashMap paramsMap = new HashMap();
        paramsMap.put("module", module);
        paramsMap.put("courseid", course.getId());
        // 进行网络请求
        VolleyHttpUtil.sendPostRequest(
                context,
                className,
                url,
                "【班级】根据模块ID获取视频模块视频源",
                paramsMap,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Open dialogs are dismissed first, whatever the reply contains.
                        dismissDialogs();
                        try {
                            JSONObject resultJsonObject = new JSONObject(response);
                            int errCode = resultJsonObject.optInt("errcode");
                            if (errCode == 0) {
                                // optInt gives 0 when videosource is missing. Any value other than
                                // 3 sends later steps down the non-百家云 branches.
                                videoSource = resultJsonObject.optInt("videosource");
                                if (videoSource == 3) {
                                    // 底部栏的数量在视频源返回前已按默认值设置，这里重新设置
                                    downloadCount = downloadingBjyVideos.size();
                                    bottomBar.reset();
                                    if (downloadCount > 0) {
                                        try {
                                            bottomBar.addCount(downloadCount);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialogs();
                        showToast(R.string.network_error);
                    }
                });
    }


    /**
     * 获取视频代码
     */
    public void fetchVideoCodes(String channelnumber) {
        // Posts the joined vids to getVideocodeBatch together with the definition chosen in
        // settings. For source 3 it reads bjy_list into the three 百家云 lists; for other sources it
        // reads list into videoUrls. Either way, a non-empty array marks the reply as video and
        // starts the download for the class grade. Error codes get the same dialogs as in
        // fetchKejianList.
        final String url = App.apiBaseUrl + "/knowPoint/getVideocodeBatch";
        // 请求参数
        HashMap paramsMap = new HashMap();
        // 登录的用户的信息进行参数封装
        paramsMap.put("courseid", course.getId());
        paramsMap.put("uid", App.loadAccount(context).getUid());
        paramsMap.put("sessionid", App.loadAccount(context).getSessionid());
        paramsMap.put("definition", SettingsManager.getInstance().getDefinition(context));
        paramsMap.put("channelnumber", channelnumber);

        // 课程的类型（所属模块的ID）
        paramsMap.put("type", classBean.getModule());

        // 进行网络请求
        VolleyHttpUtil.sendPostRequest(
                context,
                className,
                url,
                "【章节课】批量获取视频地址",
                paramsMap,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // 解析Json数据获取视频地址
                            JSONObject resultJsonObject = new JSONObject(response.toString());
                            int errCode = resultJsonObject.optInt("errcode");
                            String errMsg = resultJsonObject.optString("errmsg");
                            if (errCode == 0) {
                                downloadContentType = 1;
                                if (videoSource == 3) {
                                    // A missing bjy_list, or an empty or null one, ends the
                                    // handler without starting anything, and the 百家云 lists keep
                                    // their previous contents.
                                    if (resultJsonObject.has("bjy_list")) {
                                        JSONArray bjyJsonVideoUrls = resultJsonObject.optJSONArray("bjy_list");
                                        if (bjyJsonVideoUrls != null && bjyJsonVideoUrls.length() > 0) {
                                            bjyTokens.clear();
                                            bjyVids.clear();
                                            bjyChannelNumbers.clear();
                                            // Each element is read as an object with
                                            // "channelnumber" and a "parameters" object holding
                                            // "vid" and "token". The three values go to the same
                                            // index of bjyChannelNumbers, bjyVids and bjyTokens.
                                            for (int i = 0; i < bjyJsonVideoUrls.length(); i++) {
                                                JSONObject bjyJsonVideoUrl = bjyJsonVideoUrls.optJSONObject(i);
                                                JSONObject bjyJsonParamenter = bjyJsonVideoUrl.optJSONObject("parameters");
                                                bjyVids.add(bjyJsonParamenter.optString("vid"));
                                                bjyTokens.add(bjyJsonParamenter.optString("token"));
                                                bjyChannelNumbers.add(bjyJsonVideoUrl.optString("channelnumber"));
                                            }
                                        } else {
                                            return;
                                        }
                                        if (TextUtils.equals(classBean.getGrade(), "2")) {
                                            startOneLevelDownload();
                                        } else if (TextUtils.equals(classBean.getGrade(), "3")) {
                                            startTwoLevelDownload();
                                        }
                                    }
                                } else {
                                    // Other sources read "list" into videoUrls. As with 讲义, a
                                    // missing key or an empty or null array means no download starts.
                                    if (resultJsonObject.has("list")) {
                                        // Parsed into the videoUrls field; this local array
                                        // shadows the field only inside this block.
                                        JSONArray videoUrls = resultJsonObject.optJSONArray("list");
                                        if (videoUrls != null && videoUrls.length() > 0) {
                                            parseVideoUrls(videoUrls);
                                        } else {
                                            return;
                                        }
                                        if (TextUtils.equals(classBean.getGrade(), "2")) {
                                            startOneLevelDownload();
                                        } else if (TextUtils.equals(classBean.getGrade(), "3")) {
                                            startTwoLevelDownload();
                                        }
                                    }
                                }
                            } else if (errCode == 10004) {
                                // 当errcode返回10004时弹框---【购买课程】
                                context.getResources();
                                showTwoButtonAlertCancelable(
                                        context.getResources().getString(
                                                R.string.buy_course_title),
                                        context.getResources().getString(
                                                R.string.buy_course_content),
                                        context.getResources().getString(
                                                R.string.buy_course_title),
                                        new BaseDialog.ButtonCallback() {

                                            @Override
                                            public void onButtonClick(int id,
                                                                      View view) {
                                                Intent intent = new Intent(
                                                        context,
                                                        VIPCoursesActivity.class);
                                                intent.putExtra("CateID",
                                                        App.getInstance().homeSelectCourse
                                                                .getCategoryId());
                                                context.startActivity(intent);

                                            }
                                        }, context.getResources().getString(
                                                R.string.buy_course_cancel),
                                        new BaseDialog.ButtonCallback() {

                                            @Override
                                            public void onButtonClick(int id,
                                                                      View view) {
                                                dismissDialogs();
                                            }
                                        }, true);
                                // 当errcode返回10003时弹框---【签署协议】
                            } else if (errCode == 10003) {
                                getResources();
                                showTwoButtonAlertCancelable(
                                        null,
                                        "您还未签署相关协议，\n请签署后再来学习。",
                                        "立即签署",
                                        new BaseDialog.ButtonCallback() {

                                            public void onButtonClick(int id,
                                                                      View view) {
                                                context.startActivity(new Intent(
                                                        context,
                                                        SignAnAgreementActivity.class)
                                                        .putExtra(
                                                                "courseId",
                                                                course.getId())
                                                        .putExtra("from",
                                                                false));

                                            }
                                        },
                                        "返 回",
                                        new BaseDialog.ButtonCallback() {

                                            public void onButtonClick(int id,
                                                                      View view) {
                                                dismissDialogs();
                                            }
                                        }, true);
                            } else {
                                showErrorMessage(errMsg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialogs();
                        showToast(R.string.network_error);
                    }
                });
    }

    /**
     * Builds a FragmentPagerAdapter over fragments and keeps contentType and the tab look in line
     * with the selected page. Page 0 is video and page 1 is 讲义, matching initFragments.
     */
    public final void initViewPager() {
        viewPager = (NoScrollViewPager) findViewById(R.id.download_viewPager);
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

        };

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors onClick. A page change by any means, including setCurrentItem from a tab
                // click, sets contentType and the tab colors and underline.
                switch (position) {
                    case 0:
                        contentType = 1;
                        videoTabLine.setVisibility(View.VISIBLE);
                        videoTabText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        lectureTabText.setTextColor(getResources().getColor(R.color.g333333));
                        lectureTabLine.setVisibility(View.GONE);
                        break;
                    case 1:
                        contentType = 2;
                        videoTabLine.setVisibility(View.GONE);
                        lectureTabText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        videoTabText.setTextColor(getResources().getColor(R.color.g333333));
                        lectureTabLine.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

    }

    /**
     * Binds the tabs, the back button, 缓存全部 and the bottom bar, then fills the bottom bar count
     * and the storage texts. It runs after computeTotalFileSize, whose total it prints.
     */
    public final void initViews() {

        videoTabLayout = (LinearLayout) findViewById(R.id.shiping_ll);
        lectureTabLayout = (LinearLayout) findViewById(R.id.jiangyi_ll);
        videoTabLayout.setOnClickListener(this);
        lectureTabLayout.setOnClickListener(this);

        videoTabText = (TextView) findViewById(R.id.shiping_tv);
        lectureTabText = (TextView) findViewById(R.id.jiangyi_Tv);
        videoTabLine = findViewById(R.id.lineforbuypre1s);
        lectureTabLine = findViewById(R.id.lineforbuypre2s);

        backIv = (ImageView) findViewById(R.id.dwgobcak_iv);
        backIv.setOnClickListener(this);
        cacheAllTv = (TextView) findViewById(R.id.huancunall_tv);
        cacheAllTv.setEnabled(true);
        cacheAllTv.setOnClickListener(cacheAllClickListener);

        bottomBar = (SelectdwBottomBar) findViewById(R.id.chakanhc_tvbar);
        bottomBar.setOnClickListener(this);

        /*
         * 设置已下载的数量
         */
        if (videoSource == 3) {
            // Runs before the source reply is handled, so videoSource normally still holds 1 here;
            // fetchModuleVideoSource resets the bar for source 3 when the reply comes. Source 3
            // counts unfinished 百家云 downloads. Otherwise finished normal videos are counted,
            // falling back to unfinished 百家云 ones when there are none.
            downloadCount = downloadingBjyVideos.size();
        } else {
            downloadCount = downloadedVideos.size();
            if (downloadCount == 0 && downloadingBjyVideos.size() != 0) {
                downloadCount = downloadingBjyVideos.size();
            }
        }
        if (downloadCount > 0) {
            try {
                bottomBar.addCount(downloadCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            bottomBar.reset();
        }

        /*
         * 设置存储容量
         */
        downloadedTv = (TextView) findViewById(R.id.yixiazaiTv);
        // Shows the summed size of all managers' downloads and the free space reported by
        // app.download3.FileUtils, each formatted for display.
        remainingTv = (TextView) findViewById(R.id.shengyuTv);
        // 已下载的总共存储容量
        downloadedTv.setText("已下载" + FileUtils.formatFileSize(totalFileSize));
        // 剩余存储容量
        remainingTv.setText("剩余" + app.download3.FileUtils.formatSize(app.download3.FileUtils.getAvailableStorage(), false));

    }

    /**
     * The order in which fragments are added fixes the pager indexes used by the tab clicks: video
     * at 0, 讲义 at 1.
     */
    public final void initFragments() {
        videoFragment = new SelectDowloadshipingfragment();
        fragments.add(videoFragment);

        lectureFragment = new SelectDowloadjiangyifragment();
        fragments.add(lectureFragment);
    }

    /**
     * Called from the reply handlers once URLs are parsed. It refreshes onWifi and collects titles
     * and vids from oneLevelLessons in list order, then hands off. 百家云 video goes to
     * DownloadLauncher with the reply's channel numbers, vids and tokens; other video goes to
     * VideoCourseCacheHelper with videoUrls; 讲义 go to CourseCacheHelper with pdfChannelNumbers and
     * pdfUrls. Titles come from the lessons picked at click time, while URLs come from the reply.
     */
    public final void startOneLevelDownload() {
        //判断当前网络类型----wifi or no wifi
        checkNetworkType();
        ArrayList<String> oneLevelTitles = new ArrayList<>();
        ArrayList<String> oneLevelVids = new ArrayList<>();
        for (int i = 0; i < oneLevelLessons.size(); i++) {
            oneLevelTitles.add(oneLevelLessons.get(i).getTitle());
            oneLevelVids.add(oneLevelLessons.get(i).getVid());
        }
        // downloadContentType, set by whichever reply arrived, decides video versus 讲义 here rather
        // than contentType, because the user can switch tabs while the request is in flight.
        if (downloadContentType == 1) {
            if (videoSource == 3) {
                DownloadLauncher.checkNetworkAndDownload(ChapterClassDowloadActivity.this, onWifi, bjyChannelNumbers, bjyVids, bjyTokens,
                        oneLevelTitles, course.getTitle(), classBean.getModule(), "章节课", true, DownloadType.Video);
            } else {
                VideoCourseCacheHelper.cacheVideoListWithTitle(ChapterClassDowloadActivity.this, onWifi, oneLevelVids, oneLevelTitles, videoUrls, classBean.getModule(), "章节课", true);
            }
        } else {
            // 讲义 are keyed by the channel numbers returned in the reply, not by the lesson vids
            // gathered above.
            CourseCacheHelper.cacheCourseListWithTitle(ChapterClassDowloadActivity.this, onWifi, pdfChannelNumbers, oneLevelTitles, pdfUrls, classBean.getModule(), "章节课", true);
        }

    }

    /**
     * Same hand-off as startOneLevelDownload, but over twoLevelLessons and with different label
     * arguments for the non-百家云 helpers.
     */
    public final void startTwoLevelDownload() {
        //判断当前网络类型----wifi or no wifi
        checkNetworkType();
        ArrayList<String> towLevelTitles = new ArrayList<>();
        ArrayList<String> twoLevelVids = new ArrayList<>();
        for (int i = 0; i < twoLevelLessons.size(); i++) {
            towLevelTitles.add(twoLevelLessons.get(i).getTitle());
            twoLevelVids.add(twoLevelLessons.get(i).getVid());
        }
        if (downloadContentType == 1) {
            if (videoSource == 3) {
                DownloadLauncher.checkNetworkAndDownload(ChapterClassDowloadActivity.this, onWifi, bjyChannelNumbers, bjyVids, bjyTokens,
                        towLevelTitles, course.getTitle(), classBean.getModule(), "章节课", true, DownloadType.Video);
            } else {
                // The module takes its place as in the one-level call; the label is the class's
                // title, under which the single downloads of this screen are kept too.
                VideoCourseCacheHelper.cacheVideoListWithTitle(ChapterClassDowloadActivity.this, onWifi, twoLevelVids, towLevelTitles, videoUrls, classBean.getModule(), classBean.getTitle(), true);
            }
        } else {
            CourseCacheHelper.cacheCourseListWithTitle(ChapterClassDowloadActivity.this, onWifi, pdfChannelNumbers, towLevelTitles, pdfUrls, "章节课", classBean.getTitle(), true);
        }
    }
}
