/*
 * Lists the knowledge points from VideoChooseDownloadActivity and lets the user download or open
 * each one's handout PDF. A click outside edit mode looks for a cached record matching the
 * activity's course, commodity and module ids and the point's kpid. A found record is opened,
 * restarted or stopped according to its state, while a missing one triggers a POST to
 * /knowPoint/getKejianList. The response fills kejianUrl and sends message 1 to handler4, which
 * calls startPdfDownload to create the cache entry through DownloadCacheHelper. refreshTask, also
 * on handler4, replaces the activity's pdfCachedList every two seconds, and that list is what
 * handleItemSelected searches.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.bean.ChooseVideoDownBean;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.activities.VideoChooseDownloadActivity;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.offline.activity.PDFLookActivity;

import app.download.adapter.AliyunChooseVideoAdapter;
import app.download4.DownloadCacheHelper;
import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.util.VolleyHttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

/**
 * PDF下载
 */
public class ChoosePDFDownFragment extends BaseFragmentNew {
    public ListView listView;
    public AliyunChooseVideoAdapter pdfAdapter;
    /**
     * Handout address for selectedBean: cleared to null before each request and set by
     * parseKejianUrls, so handler4 sees null when the response carried no entries.
     */
    public String kejianUrl;
    /**
     * The point last clicked outside edit mode; the request, handler4 and startPdfDownload all
     * read this field when they run, not a copy taken at click time.
     */
    public ChooseVideoDownBean selectedBean;
    /**
     * Recomputed by checkNetworkType right before each download and passed to cachePdf.
     */
    public boolean isWifi;
    public VideoChooseDownloadActivity chooseActivity;

    //上次请求讲义地址的时间
    public long lastRequestTime= 0;

    /**
     * Message 1 is the only one handled; it is sent once the handout request returns errcode 0
     * with a list key.
     */
    public Handler handler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                //获取讲义地址成功进行下载
                if (!TextUtils.isEmpty(kejianUrl)) {
                    // kejianUrl is still null here when the list had no entries, because
                    // handleItemSelected nulled it before the request, so the toast names the
                    // point that has no handout address.
                    startPdfDownload();
                } else {
                    CustomToast.makeToast(context, selectedBean.getDownloadtitle() + "讲义暂无下载地址", Toast.LENGTH_LONG).show();
                }
            }
            super.handleMessage(msg);
        }
    };

    public Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            // Unlike the cached-video screen, this reload does not pause in edit mode. It queries
            // the records stored under "4", the same value startPdfDownload passes as the PDF
            // type.
            chooseActivity.pdfCachedList = chooseActivity.downloadInfoDao.getAllInfoList("4");
            // Visible rows are paired with allBeans by position: getChildAt takes an index
            // relative to the first visible row, and -1 from getLastVisiblePosition means there
            // are no rows.
            int start = listView.getFirstVisiblePosition();
            int end = listView.getLastVisiblePosition();
            if (end >= 0) {
                for (int i = start; i <= end; i++) {
                    View child = listView.getChildAt(i - start);
                    if (child != null) {
                        AliyunChooseVideoAdapter.AliyunItemHolder tag = (AliyunChooseVideoAdapter.AliyunItemHolder) child.getTag();
                        pdfAdapter.updateItemState(chooseActivity.allBeans.get(i), tag);
                    }
                }
            }
            // Self-rescheduling loop on handler4, ended only by onDestroy.
            handler4.postDelayed(this, 2000);
        }
    };

    /**
     * 根据当前选中知识点状态处理相关操作
     */
    public final void handleDownloadState(DownloadInfo downloadInfo) {
        // State 2 opens the file, 3 and 4 restart with the record's own fields, and 0 and 1 stop;
        // any other state does nothing.
        switch (downloadInfo.getAlystate()) {
            case 2:// 已完成可以看的状态，打开
                Intent intent = new Intent(context, PDFLookActivity.class);
                // The viewer gets both the local path and the remote url, along with the title.
                intent.putExtra("pdfPath", downloadInfo.getFilesavepath());
                intent.putExtra("pdfUrl", downloadInfo.getAlyurl());
                intent.putExtra("pdfName", downloadInfo.getDownloadtitle());
                startActivity(intent);
                break;
            case 3:
            case 4:
                // 重新下载状态
                try {
                    // A DbException here is shown as a toast rather than rethrown.
                    chooseActivity.downloadInfoDao.startPDFDownload(
                            downloadInfo.getAlyurl(), downloadInfo.getCategorytitle(), downloadInfo.getCategoryid(),
                            downloadInfo.getCoursetitle(), downloadInfo.getCourseid(), downloadInfo.getCommoditytitle(),
                            downloadInfo.getCommodityid(), downloadInfo.getModuletitle(), downloadInfo.getModuleid(),
                            downloadInfo.getPdftype(), downloadInfo.getDownloadtitle(), downloadInfo.getTier(),
                            downloadInfo.getFirsttitle(), downloadInfo.getSecondtitle(), downloadInfo.getAlyurlid(),
                            downloadInfo.getFilesavepath(), downloadInfo.isAutoResume(), downloadInfo.isAutoRename());
                } catch (DbException e) {
                    e.printStackTrace();
                    CustomToast.makeToast(context, "下载失败，请重试！", Toast.LENGTH_LONG).show();
                }
                break;
            case 0:
            case 1:// 停止下载
                chooseActivity.downloadInfoDao.stopDownload(downloadInfo);
                break;
        }
    }

    /**
     * 根据网络类型判断是否wifi
     */
    public final void checkNetworkType() {
        // Uses the host activity's system service, so chooseActivity must already be set by
        // onCreate.
        ConnectivityManager manager = (ConnectivityManager) chooseActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is connected, which counts as not Wi-Fi.
        NetworkInfo info = manager.getActiveNetworkInfo();
        //wifi连接
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            isWifi = true;
        } else {
            isWifi = false;
        }
    }

    /**
     * 处理列表点击事件
     */
    public final void handleItemSelected() {
        //获取当前课程（皆视频）在下载管理页面pdf中的info状态信息来匹配不通状态操作
        DownloadInfo currentDownloadInfo = null;
        // Linear search of the records refreshTask last loaded; the first match wins. The point's
        // kpid is compared with the stored alyurlid because startPdfDownload saves kpid in that
        // slot.
        for (int i = 0; i < chooseActivity.pdfCachedList.size(); i++) {
            DownloadInfo downloadInfo = chooseActivity.pdfCachedList.get(i);
            // Each of the four ids is compared on its own, so records whose ids split differently
            // never match each other.
            if (TextUtils.equals(chooseActivity.courseId, downloadInfo.getCourseid())
                    && TextUtils.equals(chooseActivity.commodityId, downloadInfo.getCommodityid())
                    && TextUtils.equals(chooseActivity.moduleId, downloadInfo.getModuleid())
                    && TextUtils.equals(selectedBean.getKpid(), downloadInfo.getAlyurlid())
            ) {
                currentDownloadInfo = downloadInfo;
                break;
            }
        }
        if (null != currentDownloadInfo) {
            // An existing record is not requested again; its state alone decides the action.
            handleDownloadState(currentDownloadInfo);
        } else { //如果为null标识之前没有缓存，添加到缓存数据库中，创建足够的信息添加条目
            // With 99 records in pdfCachedList a new handout is requested; with 100 or more it is
            // refused with a toast and no request is sent.
            if (chooseActivity.pdfCachedList.size()>=100){//限制不能缓存超过100个讲义
                CustomToast.makeToast(context, "您最多只能缓存100个讲义,\n如果还需要下载讲义，\n请先到离线缓存管理界面删除已经看过的讲义！", Toast.LENGTH_LONG).show();
            }else {
                // Cleared so that an address left from an earlier point cannot be downloaded for
                // this one when the new response holds no address.
                kejianUrl = null;
                requestKejianList();
            }
        }
    }

    /**
     * 第一步：获取知识点（讲义）url
     */
    public final void requestKejianList() {

        //记录下当前请求的时间
        lastRequestTime = System.currentTimeMillis();

        HashMap<String, String> map = new HashMap<>();
        //访问后台添加验证-uid
        map.put("uid", App.loadAccount(context).getUid());
        //访问后台添加验证-sessionid
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("channelnumber", selectedBean.getKpid());
        map.put("courseid", chooseActivity.courseId);
        map.put("type", chooseActivity.moduleId);
        //显示loading
        showLoading(false);
        // The request body holds the saved account's uid and sessionid, the point's kpid as
        // channelnumber, the course id, and the module id sent as type. showLoading is matched by
        // dismissLoading in both the success and error listeners.
        VolleyHttpUtil.sendPostRequest(context, tag, App.apiBaseUrl + "/knowPoint/getKejianList", "【章节课】批量获取讲义地址", map, new Response.Listener<String>() {
            @Override
            public void onResponse (String response){
                dismissLoading();
                try {
                    JSONObject object = new JSONObject(response.toString());
                    // errcode 0 continues to the download, 10004 and 10003 open dialogs, and any
                    // other code shows errmsg.
                    int code = object.optInt("errcode");
                    String msg = object.optString("errmsg");
                    if (code == 0) {
                        // With errcode 0 but no list key, neither the handler message nor a toast
                        // is sent, so the click ends once loading closes.
                        if (object.has("list")) {
                            JSONArray jsonArray = object.optJSONArray("list");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                parseKejianUrls(jsonArray);
                            }
                            // Sent even when the list is empty; handler4 then finds kejianUrl
                            // still null and shows the no-address toast.
                            handler4.sendEmptyMessage(1);

                        }
                    } else if (code == 10004) {
                        context.getResources();
                        // The positive button opens VIPCoursesActivity for the activity's
                        // categoryId; the negative one only dismisses loading.
                        chooseActivity.showTwoButtonAlertCancelable(
                                context.getResources().getString(R.string.buy_course_title),
                                context.getResources().getString(R.string.buy_course_content),
                                context.getResources().getString(R.string.buy_course_title),
                                new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick (int id, View view){
                                        // 继续支付
                                        Intent intent = new Intent(context, VIPCoursesActivity.class);
                                        intent.putExtra("CateID", chooseActivity.categoryId);

                                        context.startActivity(intent);
                                    }
                                },
                                context.getResources().getString(R.string.buy_course_cancel),
                                new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick (int id, View view){
                                        dismissLoading();
                                    }
                                }, true);
                    } else if (code == 10003) {
                        getResources();
                        //需要用户签署电子协议
                        chooseActivity.showTwoButtonAlertCancelable(
                                null,
                                "您还未签署相关协议，\n请签署后再来学习。",
                                "立即签署",
                                new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick (int id, View view){
                                        // The agreement screen gets the course id and a from flag
                                        // of false; the other button only dismisses loading.
                                        context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                                                .putExtra("courseId", chooseActivity.courseId)
                                                .putExtra("from", false));
                                    }
                                },
                                "返 回",
                                new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick (int id, View view){
                                        dismissLoading();
                                    }
                                }, true);

                    } else {
                        showMessage(msg);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed; no message is sent, so no download starts.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse (VolleyError error){
                // A network failure closes loading and shows the generic network error string;
                // kejianUrl stays null.
                dismissLoading();
                showToast(R.string.network_error);
            }
        });
    }

    /**
     * 解析讲义地址
     */
    public final void parseKejianUrls(JSONArray jsonArray) {
        // Each entry overwrites kejianUrl, so with several entries the last one's address is kept;
        // two entries, for example, leave the second one's decoded url.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            String url = object.optString("kejian");
            // The address is percent-decoded as UTF-8; if that charset is rejected, the raw string
            // is kept instead.
            try {
                //url解码
                kejianUrl = URLDecoder.decode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                kejianUrl = url;
                e.printStackTrace();
            }
        }
    }

    /**
     * 开始下载讲义
     */
    public final void startPdfDownload() {
        //检查网络状态判断是否wifi
        checkNetworkType();
        // Passes "4" as the PDF type, the activity's grade as tier, the kpid in the slot later
        // lookups read as alyurlid, and true for both auto-resume and auto-rename.
        DownloadCacheHelper.cachePdf(chooseActivity,
                isWifi,
                kejianUrl,
                chooseActivity.categoryTitle,
                chooseActivity.categoryId,
                chooseActivity.courseTitle,
                chooseActivity.courseId,
                chooseActivity.commodityTitle,
                chooseActivity.commodityId,
                chooseActivity.moduleTitle,
                chooseActivity.moduleId,
                "4",
                selectedBean.getDownloadtitle(),
                chooseActivity.grade,
                selectedBean.getFirsttitle(),
                selectedBean.getSecondtitle(),
                selectedBean.getKpid(),
                true,
                true
        );
    }

    /**
     * 初始化列表
     */
    public final void initListView(View view) {
        listView = view.findViewById(R.id.choose_down_listview);
        // Both the adapter and refreshTask index chooseActivity.allBeans, so row positions and
        // bean indices line up.
        pdfAdapter = new AliyunChooseVideoAdapter(chooseActivity, chooseActivity.allBeans);
        listView.setAdapter(pdfAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView <?> parent, View view,int position, long id) {
                ChooseVideoDownBean item = (ChooseVideoDownBean) parent.getItemAtPosition(position);
                // In edit mode the click only toggles the bean in selectedBeans and its checkbox,
                // then lets the activity refresh its selection controls; selectedBean is left
                // unchanged.
                if (chooseActivity.isEditing) {
                    AliyunChooseVideoAdapter.AliyunItemHolder tag = (AliyunChooseVideoAdapter.AliyunItemHolder) view.getTag();
                    if (chooseActivity.isSelected(item)) {
                        chooseActivity.selectedBeans.remove(item);
                        tag.checkBox.setChecked(false);
                    } else {
                        chooseActivity.selectedBeans.add(item);
                        tag.checkBox.setChecked(true);
                    }
                    chooseActivity.refreshSelectionUi();
                } else {
                    // Set before handleItemSelected, which reads it through the field.
                    selectedBean = item;
                    handleItemSelected();
                }
            }
        });
    }

    public void refreshAdapter() {
        // The null check covers calls made before onCreateView has built the adapter.
        if (pdfAdapter != null) {
            pdfAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be VideoChooseDownloadActivity; any other host throws
        // ClassCastException here.
        chooseActivity = (VideoChooseDownloadActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rv = inflater.inflate(R.layout.fragment_choose_video_down, container, false);
        initListView(rv);
        // The first refresh runs two seconds after the view is built; refreshTask reposts itself
        // after that.
        handler4.postDelayed(refreshTask, 2000);
        return rv;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshTask != null) {
            // Removing the callback stops the self-posting loop so refreshTask does not outlive
            // the fragment.
            handler4.removeCallbacks(refreshTask);
        }
    }
}
