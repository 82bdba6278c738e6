/*
 * Shows a lecture handout or courseware PDF in a fragment and keeps a cached copy on external
 * storage. onCreateView reads the PDF URL, paper id and title from the arguments, applying several
 * fallbacks, and then calls refreshContent; updateContent can later swap in another document. Both
 * content methods either show the empty-state text or call downloadPdf. downloadPdf reuses a
 * cached file named from paperId and title, or fetches it, and passes it to showPdf to render. If
 * rendering fails, the cached copy is deleted and downloaded again, so the views must be inflated
 * before either content method runs.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.talnono.R;

import com.prisavan.activities.PlayIntensiveLectureVideoActivityNew;
import com.prisavan.bean.MotionVideoData;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.google.gson.Gson;

import app.util.DownloadListener2;
import app.util.FileDownloader;

import java.io.File;

import app.util.CacheManager;

/**
 * 讲义fragment
 * */
@SuppressLint("ValidFragment")
public class HandOutFragment extends BaseFragmentNew{
    public TextView no_content_tv;
    public PDFView pdfView;
    /**
     * kejianUrl, paperId and title together form the cache file name, and the showPdf error path
     * reads them again, so they must describe the PDF currently shown.
     */
    public String kejianUrl, paperId, title;
    /**
     * A tag of 10 selects the courseware icon and "no courseware" text; any other value selects
     * the handout ones.
     */
    public int tag;
    public MotionVideoData videoData;

    public void refreshContent() {
        no_content_tv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, tag == 10 ? R.mipmap.no_pdf : R.mipmap.null_agreement), null, null);
        // A null or empty URL takes the empty-state branch; otherwise downloadPdf either renders a
        // cached file at once or starts a download.
        if (!TextUtils.isEmpty(kejianUrl)) {
            try {
                downloadPdf(kejianUrl, paperId + title + ".pdf");
            } catch (Exception e) {
                e.printStackTrace();
            }
            pdfView .setSwipeVertical(true);
        } else {
            if (tag==10){
                no_content_tv.setText("暂无课件~");
            }else {
                no_content_tv.setText("暂无讲义~");
            }
            no_content_tv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 讲义
     */
    public void updateContent(String url, String title, String id) {
        // The fields are stored first so that a later render error in showPdf retries with this
        // document. Unlike refreshContent, this method ignores tag and always uses the handout
        // icon and text.
        kejianUrl = url;
        paperId =  id;
        this.title = title;
        no_content_tv.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.mipmap.null_agreement), null, null);
        if (!TextUtils.isEmpty(url)) {
            try {
                downloadPdf(kejianUrl, paperId + title + ".pdf");
            } catch (Exception e) {
                e.printStackTrace();
            }
            pdfView .setSwipeVertical(true);
        } else {
            no_content_tv.setText("暂无讲义~");
            no_content_tv.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voide_handout_activity_layout, container, false);
        pdfView = (PDFView) view.findViewById(R.id.id_pdf);
        no_content_tv = (TextView) view.findViewById(R.id.no_content_tv);
        if (getArguments() != null) {
            paperId = getArguments().getString("paperid");
            title = getArguments().getString("title");
            kejianUrl = getArguments().getString("kejianurl");
            // When no URL was passed and the player activity flags a local video, its static
            // courseware_url is used instead.
            if (TextUtils.isEmpty(kejianUrl)){
                if (PlayIntensiveLectureVideoActivityNew.isLocalVideo){
                    kejianUrl = PlayIntensiveLectureVideoActivityNew.courseware_url;
                }
            }
            // A motionVideoData JSON argument, when it parses to an object, overrides both title
            // and URL. Gson returns null for a missing string, which leaves the earlier values in
            // place.
            videoData = new Gson().fromJson(getArguments().getString("motionVideoData"), MotionVideoData.class);
            if (videoData != null) {
                title = videoData.getTitle();
                kejianUrl = videoData.getKejianurl();
            }
            // A non-empty kpid replaces paperid as the id in the cache file name.
            if (!TextUtils.isEmpty(getArguments().getString("kpid"))) {
                paperId = getArguments().getString("kpid");
            }
            tag = getArguments().getInt("tag");
        }
        refreshContent();
        return view;
    }


    /**
     * 下载讲义
     */
    public final void downloadPdf(String url, String fileName) {
        // Slashes are stripped so the name cannot create subdirectories; for example, paperId "12"
        // and title "a/b" give "12ab.pdf".
        fileName = fileName.replace("/", "");
        String savePath = context.getExternalFilesDir("") + "/bkkt/pdf/";
        File pdfFile = new File(savePath, fileName);
        // An existing file is rendered with no network request, so a file with this name is
        // fetched again only after showPdf's error path deletes it.
        if (pdfFile.exists()) {
            showPdf(pdfFile);
        } else {
            File downLoadDir = new File(savePath);
            downLoadDir.mkdirs();
            new FileDownloader(url, pdfFile, new DownloadListener2() {

                @Override
                public void onSuccess(File file) {
                    showPdf(file);
                }

                @Override
                public void onProgress(int progress) {

                }

                // A failed download only shows a toast; the empty-state text is not made visible.
                @Override
                public void onError(String errorInfo) {
                    Toast.makeText(context, errorInfo, Toast.LENGTH_SHORT).show();
                }
            }).start();
        }
    }

    /**
     * 显示PDF文件
     *
     * @param pdfFile
     */
    public final void showPdf(File pdfFile) {
        // The empty-state text is hidden before loading, because this method is reached from both
        // the cached path and the download callback.
        no_content_tv.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);
        pdfView.fromFile(pdfFile).enableSwipe(true)
                .swipeHorizontal(false)
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        // Rebuilds the same slash-stripped cache path that downloadPdf used, from
                        // the current field values.
                        String savePath = context.getExternalFilesDir("") + "/bkkt/pdf/";
                        String fileName = paperId + title + ".pdf";
                        fileName = fileName.replace("/", "");
                        File pdfFile = new File(savePath, fileName);
                        boolean isDelete = CacheManager.deleteFile(pdfFile.getPath());
                        // A re-download starts only if the deletion succeeded. Because the file is
                        // then gone, downloadPdf takes its download branch instead of loading the
                        // same broken file again.
                        if (isDelete) {
                            //文件加载时出错,说明文件有问题
                            //重新加载此文件
                            downloadPdf(kejianUrl,paperId + title + ".pdf");
                        }
                    }
                }).enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(false)
                .password(null)
                .scrollHandle(null)
                .enableAntialiasing(true)
                .spacing(0).load();

    }
}
